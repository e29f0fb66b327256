/*
 * Plain stand-in for the Facebook SDK 3 (sign-in service), not the real library.
 * A graph request. Nothing goes over the network: executeAsync answers on the main looper.
 * With an open session a POST succeeds and is kept in Request.posted (graph path, parameters,
 * method) for a test or run to read back; "me" answers with the signed-in GraphUser. Without an
 * open session the Response carries an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the SDK, nothing reaches the Graph API. A POST on an open session just succeeds and is
 * added to posted, a list the SDK class lacks.
 */
public class Request {
	/** Every POST answered with success, oldest first. */
	public static final List<Request> posted = Collections.synchronizedList(new ArrayList<Request>());

	private final Session mSession;
	private final String mGraphPath;
	private final Bundle mParameters;
	private final HttpMethod mHttpMethod;
	private final Callback mCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters != null ? parameters : new Bundle();
		mHttpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		mCallback = callback;
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putString("message", message);
		return new Request(session, "me/feed", parameters, HttpMethod.POST, callback);
	}

	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphUser user = null;
				if (response.getError() == null) {
					user = GraphUser.fromSystemProperties();
				}
				if (callback != null) {
					callback.onCompleted(user, response);
				}
			}
		}).executeAsync();
	}

	public Session getSession() {
		return mSession;
	}

	public String getGraphPath() {
		return mGraphPath;
	}

	public Bundle getParameters() {
		return mParameters;
	}

	public HttpMethod getHttpMethod() {
		return mHttpMethod;
	}

	/**
	 * Returns nothing and runs on the main looper, while the SDK's executeAsync returns a
	 * RequestAsyncTask and works on a background thread.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Response response = execute();
				if (mCallback != null) {
					mCallback.onCompleted(response);
				}
			}
		});
	}

	private Response execute() {
		if (mSession == null || !mSession.isOpened()) {
			return new Response(this, new FacebookRequestError("No open session"));
		}
		if ("me".equals(mGraphPath) && GraphUser.fromSystemProperties() == null) {
			return new Response(this, new FacebookRequestError("No signed-in user"));
		}
		if (mHttpMethod == HttpMethod.POST) {
			posted.add(this);
		}
		return new Response(this, null);
	}

	@Override
	public String toString() {
		return "Request{" + mHttpMethod + " " + mGraphPath + ", " + mParameters + "}";
	}

	public interface Callback {
		public void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		public void onCompleted(GraphUser user, Response response);
	}
}
