/*
 * Builds and sends the app's HTTP requests to its server and turns the replies into strings or
 * Jackson-mapped objects. GET requests go through getStringJsonFromURL, and parserJsonFromUrl maps
 * the text it returns onto a given class. Sign-up, user update, look upload and product upload
 * each pack a model's fields into a browser-compatible multipart form, ask ApiUtil for the target
 * URL, and pass the POST to NetworkUtil.executeHttpRequest. The failures caught here end in a
 * printed stack trace and a null return rather than a thrown exception, so callers must check for
 * null.
 */
package com.galreren.makeup.util;

import android.util.Log;

import com.galreren.makeup.model.InputProductModel;
import com.galreren.makeup.model.SignUpInputModel;
import com.galreren.makeup.model.look.LookInputModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ParseUtil {
	// Typed text goes out as UTF-8; StringBody alone sends US-ASCII, and other letters become "?".
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Fetches the URL and maps the reply onto _returnType. It returns null when the fetch yields
	 * no text or when Jackson cannot map it. The timeout catches here only satisfy the callee's
	 * throws clause, because the callee catches those errors itself.
	 */
	public static <T> T parserJsonFromUrl(String _url, Class<T> _returnType) {
		String json = null;
		try {
			json = getStringJsonFromURL(_url);
		} catch (SocketTimeoutException e1) {
			e1.printStackTrace();
		} catch (TimeoutException e1) {
			e1.printStackTrace();
		}
		if (json == null) {
			return null;
		} else {
			ObjectMapper mapper = new ObjectMapper();
			// Turning this off makes JSON fields with no matching property in _returnType get
			// skipped instead of failing the whole mapping.
			mapper.configure(
					DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			try {
				T object = mapper.readValue(json, _returnType);
				return object;
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Each call builds a fresh client with 15-second connect and read timeouts. A timeout comes
	 * back as a null return, not as the declared exception, because SocketTimeoutException is an
	 * IOException and is caught below.
	 */
	public static String getStringJsonFromURL(String reqUrl)
			throws SocketTimeoutException, TimeoutException {
		String strReturn = null;

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpGet httpGet = new HttpGet(reqUrl);

		try {
			HttpResponse response = httpClient.execute(httpGet);
			// BufferedHttpEntity reads the whole body into memory before it is decoded as UTF-8
			// ("UTF8" is Java's alias for that charset).
			strReturn = EntityUtils.toString(
					new BufferedHttpEntity(response.getEntity()), "UTF8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strReturn;
	}

	/**
	 * Uses the same 15000 ms connect and read timeouts as getStringJsonFromURL, so keep the two in
	 * step when changing either.
	 */
	public static HttpClient getDefaultHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient;
	}
	
	/**
	 * Posts the registration form and returns the server's reply string, or null when the input is
	 * null, a part cannot be encoded or ApiUtil gives no URL.
	 */
	public static String signup(SignUpInputModel _input, boolean isFacebookReGis) {
		if (_input == null) {
			return null;
		}

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		// add param
		boolean isAddSuccess = true;
		try {
			reqEntity.addPart("facebookid", new StringBody(_input.facebookid));
			reqEntity.addPart("username", new StringBody(_input.username, UTF_8));
			reqEntity.addPart("email", new StringBody(_input.email, UTF_8));
			reqEntity.addPart("password", new StringBody(_input.password, UTF_8));
			reqEntity.addPart("dateofbirth", new StringBody(_input.dateofbirth));
			reqEntity.addPart("device", new StringBody(_input.device));

			// For a Facebook registration the avatar part is left out even if a path is set.
			// Otherwise the path becomes a file part without any check that the file exists.
			if (!isFacebookReGis && _input.avatar != null) {
				File file = new File(_input.avatar);
				FileBody image = new FileBody(file);
				reqEntity.addPart("avatar", image);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			isAddSuccess = false;
		}

		if (isAddSuccess) {
			// The URL is requested only after every part was added, and a null URL abandons the
			// request before anything is sent.
			String url = ApiUtil.getSignUpRequest(_input);
			if (url == null) {
				return null;
			}
			HttpPost httpPost = new HttpPost(url);
			// The real Content-Type, with its boundary, comes from the multipart entity. This
			// extra header only names the form type.
			httpPost.setHeader("ENCTYPE", "multipart/form-data");
			httpPost.setEntity(reqEntity);

			return NetworkUtil.executeHttpRequest(httpPost);
		}
		return null;
	}
	
	/**
	 * Only id and device are always sent. Every other text field goes out only when it is
	 * non-null, so a field left null is simply absent from the form. Unlike signup, the avatar is
	 * attached whenever a path is set.
	 */
	public static String updateUser(SignUpInputModel _input) {
		if (_input == null) {
			return null;
		}

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		// add param
		boolean isAddSuccess = true;
		try {
			reqEntity.addPart("id", new StringBody(_input.id));
			if (_input.username != null)
				reqEntity.addPart("username", new StringBody(_input.username, UTF_8));
			if (_input.email != null)
				reqEntity.addPart("email", new StringBody(_input.email, UTF_8));
			if (_input.password != null)
				reqEntity.addPart("password", new StringBody(_input.password, UTF_8));
			if (_input.dateofbirth != null)
				reqEntity.addPart("dateofbirth",
						new StringBody(_input.dateofbirth));
			
			reqEntity.addPart("device", new StringBody(_input.device));

			if (_input.avatar != null) {
				File file = new File(_input.avatar);
				FileBody image = new FileBody(file);
				reqEntity.addPart("avatar", image);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			isAddSuccess = false;
		}

		if (isAddSuccess) {
			String url = ApiUtil.getUpdateUser(_input);
			if (url == null) {
				return null;
			}
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("ENCTYPE", "multipart/form-data");
			httpPost.setEntity(reqEntity);

			return NetworkUtil.executeHttpRequest(httpPost);
		}
		return null;
	}

	/**
	 * type must be non-null because equals is called on it. With "update" the form carries the
	 * look's id and never a photo. Any other value carries the photo instead, and only when its
	 * path names an existing file. Both branches then add user_id, title and listTag. For example,
	 * "update" sends the parts id, user_id, title and listTag.
	 */
	public static String uploadLook(LookInputModel _input, String type) {
		if (_input == null) {
			return null;
		}

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		// add param
		boolean isAddSuccess = true;
		try {
			if (type.equals("update")) {
				reqEntity.addPart("id", new StringBody(_input.id));
			} else {
				if (_input.photo != null) {
					File file = new File(_input.photo);
					if (file.exists()) {
						FileBody image = new FileBody(file);
						reqEntity.addPart("photo", image);
					}
					else{
						Log.d("File not found","found");
					}
				}
			}
			// These three parts are shared by both branches, so they come after the if/else and
			// not inside it.
			reqEntity.addPart("user_id", new StringBody(_input.user_id));
			reqEntity.addPart("title", new StringBody(_input.title, UTF_8));
			reqEntity.addPart("listTag", new StringBody(_input.listTag));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			isAddSuccess = false;
		}

		if (isAddSuccess) {
			String url = ApiUtil.getUploadLookRequest(_input, type);
			if (url == null) {
				return null;
			}
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("ENCTYPE", "multipart/form-data");
			httpPost.setEntity(reqEntity);

			return NetworkUtil.executeHttpRequest(httpPost);
		}
		return null;
	}
	
	/**
	 * Posts a new product. published is always sent as "1". color is sent only when set. The photo
	 * is attached only when its path names an existing file, so a missing file still lets the
	 * product upload without an image.
	 */
	public static String uploadProduct(InputProductModel _input) {
		if (_input == null) {
			return null;
		}

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		// add param
		boolean isAddSuccess = true;
		try {
			reqEntity.addPart("createby", new StringBody(_input.createby));
			reqEntity.addPart("name", new StringBody(_input.name, UTF_8));
			reqEntity.addPart("barcode", new StringBody(_input.barcode));
			reqEntity.addPart("type", new StringBody(_input.type, UTF_8));
			reqEntity.addPart("brand", new StringBody(_input.brand, UTF_8));
			reqEntity.addPart("published", new StringBody("1"));
			reqEntity.addPart("createdate", new StringBody(_input.createdate));
			if (_input.color != null) {
				reqEntity.addPart("color", new StringBody(_input.color));
			}
			reqEntity.addPart("content", new StringBody(_input.content, UTF_8));
			reqEntity.addPart("rating", new StringBody(_input.rating));
			reqEntity.addPart("collection_type", new StringBody(_input.collection_type));
			
			if (_input.photo != null) {
				File file = new File(_input.photo);
				if (file.exists()) {
					FileBody image = new FileBody(file);
					reqEntity.addPart("photo", image);
				}
				else{
					Log.d("File not found","found");
				}
			} 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			isAddSuccess = false;
		}

		if (isAddSuccess) {
			String url = ApiUtil.getUploadProductRequest(_input);
			if (url == null) {
				return null;
			}
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("ENCTYPE", "multipart/form-data");
			// An extra header on top of the UTF-8 text parts. The entity's own Content-Type is not
			// changed by it.
			httpPost.setHeader("CharSet", "UTF-8");
			httpPost.setEntity(reqEntity);

			return NetworkUtil.executeHttpRequest(httpPost);
		}
		return null;
	}
	
	/**
	 * Builds the same parts as signup, with no Facebook check on the avatar, and returns the
	 * entity without sending it. It returns null for null input or when ApiUtil gives no sign-up
	 * URL. After an encoding failure the URL check is skipped and the partly filled entity is
	 * returned.
	 */
	public static MultipartEntity getMultipartEntity(SignUpInputModel _input) {
		if (_input == null) {
			return null;
		}

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		// add param
		boolean isAddSuccess = true;
		try {
			reqEntity.addPart("facebookid", new StringBody(_input.facebookid));
			reqEntity.addPart("username", new StringBody(_input.username, UTF_8));
			reqEntity.addPart("email", new StringBody(_input.email, UTF_8));
			reqEntity.addPart("password", new StringBody(_input.password, UTF_8));
			reqEntity.addPart("dateofbirth", new StringBody(_input.dateofbirth));
			reqEntity.addPart("device", new StringBody(_input.device));

			if (_input.avatar != null) {
				File file = new File(_input.avatar);
				FileBody image = new FileBody(file);
				reqEntity.addPart("avatar", image);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			isAddSuccess = false;
		}

		if (isAddSuccess) {
			String url = ApiUtil.getSignUpRequest(_input);
			if (url == null) {
				return null;
			}
		}
		return reqEntity;
	}
	
	/**
	 * Decodes with the platform default charset and ends every line with "\n", so "a\r\nb" becomes
	 * "a\nb\n". On a read error it keeps what was read so far. The stream is always closed in
	 * finally, so the caller must not reuse it.
	 */
	public static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
