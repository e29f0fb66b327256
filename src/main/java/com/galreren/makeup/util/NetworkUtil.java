/*
 * Sends a prepared POST through the client that ParseUtil hands out, and returns the response body
 * as text.
 */
package com.galreren.makeup.util;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class NetworkUtil {
	/**
	 * Sends the request through ParseUtil's default client and returns the body decoded as UTF-8.
	 * Null whenever the request or the read fails.
	 */
	public static String executeHttpRequest(HttpPost httpPost) {
		String strReturn = null;
		HttpClient httpClient = ParseUtil.getDefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpPost);
			// Any status, not only 200, returns its body. Only a missing entity or an exception
			// leaves the result null.
			if (response.getEntity() != null) {
				strReturn = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strReturn;
	}
}
