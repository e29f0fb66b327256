/*
 * Shares content to the user's Facebook wall through the Facebook Android SDK. Callers get the
 * shared instance from getInstance, which also stores the fragment used to open publish sessions.
 * Each post method records a pendingAction and opens a publish session if none is open or the
 * active one lacks publish_actions. If the active session already has that permission, it builds a
 * Graph request and runs it asynchronously, and the callback reports the result. Otherwise the
 * post waits until CallBackAfterLogin reports a session with permission, and handlePendingAction
 * then replays only a pending feed post.
 */
package com.galreren.makeup.util.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.internal.SessionTracker;
import com.facebook.internal.Utility;
import com.altelio.R;
import com.galreren.makeup.util.BitmapUtil;
import com.galreren.makeup.util.DialogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class Facebook_FunctionShare {

	private static final List<String> PERMISSIONS_READ = Arrays.asList("basic_info");
	/**
	 * Used when a failed feed post finds the active session still without publish_actions, to ask
	 * for that permission.
	 */
	private static final List<String> PERMISSIONS_PUBLISH = Arrays.asList("publish_actions");

	/**
	 * The permission list passed to openForPublish by both session openers.
	 */
	private final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private enum PendingAction {NONE, POST_PHOTO, POST_STATUS_UPDATE, POST_FEED};
	/**
	 * The last post asked for; it is shared by all callers of the single instance and read by
	 * handlePendingAction.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	private ProgressDialog dialog;

	/**
	 * Static and overwritten by every getInstance call, so the latest caller's fragment is used by
	 * postPhoto_toWall and postFeed_toWall.
	 */
	private static Fragment frag;
	
	// Singletion
	private static Facebook_FunctionShare me;
	public static Facebook_FunctionShare getInstance(Fragment fragment) {
		// Each call stores its fragment, so a post opens its publish request from the screen
		// that asked for it.
		frag = fragment;
		if (me == null) {
			// The holder class is loaded on first access, which creates the one instance.
			me = Singletion.INSTANE;
		}
		
		return me;
	}
	
	private static class Singletion {
		public static final Facebook_FunctionShare INSTANE = new Facebook_FunctionShare();
	}
//END Singletion

	
	@SuppressWarnings("deprecation")
	public void openNewSession(Context pContext, SessionTracker pSessionTracker) {
		// A new session replaces the active one when the tracker has no open session, or when the
		// active session lacks publish_actions even though one is open.
		if((pSessionTracker.getOpenSession() == null) || (!hasPublishPermission()))
		{
			// Reads the application id from the app's manifest metadata.
			String applicationId = Utility.getMetadataApplicationId(pContext);
			Session session = new Session.Builder(pContext).setApplicationId(applicationId).build();
			Session.setActiveSession(session);
			
	        // pContext must be an Activity, or this cast throws ClassCastException.
	        Session.OpenRequest openRequest = new Session.OpenRequest((Activity) pContext);
			openRequest.setPermissions(PERMISSIONS);
			session.openForPublish(openRequest);
		}
	}
	
	/**
	 * Works like openNewSession, but the open request is built from the fragment, so the login
	 * result goes to that fragment; the parameter hides the static frag field.
	 */
	@SuppressWarnings("deprecation")
	public void openNewSessionFrag(Fragment frag, Context pContext, SessionTracker pSessionTracker) {
		if((pSessionTracker.getOpenSession() == null) || (!hasPublishPermission()))
		{
			String applicationId = Utility.getMetadataApplicationId(pContext);
			Session session = new Session.Builder(pContext).setApplicationId(applicationId).build();
			Session.setActiveSession(session);
			
	        Session.OpenRequest openRequest = new Session.OpenRequest(frag);
			openRequest.setPermissions(PERMISSIONS);
			session.openForPublish(openRequest);
		}
	}


	public void postPhoto_toWall(Context pContext, SessionTracker pSessionTracker, String pPicturefileName, String pTextContent, String successMessage) {
		// Returns early only when both context and file name are null.
		if (pContext == null && pPicturefileName == null) return;

		pendingAction = PendingAction.POST_PHOTO;

		openNewSessionFrag(frag, pContext, pSessionTracker);
		
		// Posting goes on only if the active session already has publish_actions here; otherwise
		// the method ends with pendingAction left at POST_PHOTO.
		if (hasPublishPermission()) {
			//DECODE
			Bitmap image = BitmapUtil.decodeSampledBitmapFromFile(pPicturefileName, 640, 800);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the bytes.
			image.compress(Bitmap.CompressFormat.PNG, 100, stream);

			// post the photo via a Graph API request
			byte[] byteArray = stream.toByteArray();
			Bundle postParams = new Bundle();
	        	postParams.putString("name", pTextContent);
			// The image goes as raw bytes under "picture", and the "name" field carries the text.
			postParams.putByteArray("picture", byteArray);
			
			Toast.makeText(pContext, "Ok now post photo!", Toast.LENGTH_SHORT).show();

			// Not cancelable, so it stays up until the request callback dismisses it in either
			// branch.
			ProgressDialog progressWaiting = new ProgressDialog(pContext);
			progressWaiting.setMessage("Loading...");
			progressWaiting.setCancelable(false);
			progressWaiting.setCanceledOnTouchOutside(false);
			progressWaiting.show();

			Request request = new Request(Session.getActiveSession(), "me/photos", postParams, HttpMethod.POST, 
					new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					// Success shows the caller's successMessage; an error shows the app's fixed
					// failure string.
					if (pContext != null) {
						if (response.getError() == null) {
							progressWaiting.dismiss();
							DialogUtil.showAlerOkbutton(pContext, pContext.getResources().getString(R.string.dlgt_message), successMessage);
	                } else {
	                	progressWaiting.dismiss();
	    				DialogUtil.showAlerOkbutton(pContext, pContext.getResources().getString(R.string.dlgt_message), pContext.getResources().getString(R.string.postFacebookFail));
	                }
					}
				}
			});			
			request.executeAsync();
		}
	}
	
	/**
	 * Returns null if the asset cannot be opened, because the IOException is caught, or if the
	 * stream cannot be decoded.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String strName) {
		AssetManager assetManager = context.getAssets();
		Bitmap bitmap = null;
		try {
			InputStream istr;

    		istr = assetManager.open(strName);
    		bitmap = BitmapFactory.decodeStream(istr);
    		istr.close();

		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * Unlike postPhoto_toWall, the picture is sent as a URL string, not uploaded bytes.
	 */
	public void postFeed_toWall(Context pContext, SessionTracker pSessionTracker, String pTitle, String pPictureURL, String pMessage, String pTextCaption, String pTextDescription) {
		if (pContext == null && pPictureURL == null) return;

		// Set before the permission check so that a later handlePendingAction can replay this
		// post.
		pendingAction = PendingAction.POST_FEED;

		openNewSessionFrag(frag, pContext, pSessionTracker);

		if (hasPublishPermission()) {
			Bundle postParams = new Bundle();
			postParams.putString("picture", pPictureURL);
			postParams.putString("message", pMessage);
			postParams.putString("name", pTitle);
			postParams.putString("caption", pTextCaption);
			postParams.putString("description", pTextDescription);

			Toast.makeText(pContext, "Ok  post feed now!", Toast.LENGTH_SHORT).show();
			
			Request request = new Request(Session.getActiveSession(), "me/feed", postParams, HttpMethod.POST, new Request.Callback() {
				public void onCompleted(Response response) {
					if (pContext != null) {
						if (response.getError() == null) {
							// Posted: the feed is no longer pending.
							pendingAction = PendingAction.NONE;
							Toast.makeText(pContext, "Ok post feed done!", Toast.LENGTH_SHORT).show();
							if (dialog != null) {
								dialog.dismiss();
							}
						} else {
							// On error, if the active session still lacks publish_actions, asks
							// for it again (pContext must be an Activity); otherwise it shows the
							// server's error message.
							if (!Session.getActiveSession().getPermissions().contains("publish_actions")) {
								Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest((Activity) pContext, PERMISSIONS_PUBLISH);
								Session.getActiveSession().requestNewPublishPermissions(newPermissionsRequest);
								
							} else {
								Toast.makeText(pContext, "Error :" + response.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
							}

						}
					}
				}
			});			
			request.executeAsync();
		}
	}
	public void postUpdateStatus_toWall(Context pContext, SessionTracker pSessionTracker, String pPicturefileName, String pTextContent) {
		// Null or whitespace-only text is dropped before any session work.
		if (pTextContent == null || pTextContent.trim().equals("")) return;
		
		pendingAction = PendingAction.POST_STATUS_UPDATE;
		
		// Uses the Activity-based opener, not the fragment one used by the other posts.
		openNewSession(pContext, pSessionTracker);
		
		if (hasPublishPermission()) {
		    Request request = Request.newStatusUpdateRequest(Session.getActiveSession(), pTextContent,
		            new Request.Callback() {
		                @Override
		                public void onCompleted(Response response) {
		                	if (response.getError() == null) {
								Toast.makeText(pContext, "Ok post text done!", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(pContext, "Error :" + response.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
							}
		                }
		            });			
			request.executeAsync();
		}
	}
	
	/**
	 * Checks the globally active session, not the tracker's session.
	 */
	private boolean hasPublishPermission() {
	    Session session = Session.getActiveSession();
	    return session != null && session.getPermissions().contains("publish_actions");
	}
	
	// call this function when user want to excute disconnect
	public void clearSession(Context pContext, SessionTracker pSessionTracker) {
		// clear access token in session
		if (pSessionTracker != null) { 
			// Closes the tracker's session and clears its saved token, so the next open has to log
			// in again.
			pSessionTracker.getSession().closeAndClearTokenInformation();
		}
	}
		
	/**
	 * Carries the feed-post arguments so that a pending feed post can be rebuilt after login.
	 */
	public interface OnSessionStateChanged {
		public void onSessionStateChanged(Context pContext, SessionTracker pSessionTracker, String pTitle, String pPictureURL, String pMessage, String pTextCaption, String pTextDescription);
	}

	/**
	 * An inner class, so it reads and changes the pendingAction of the enclosing instance.
	 */
	public class CallBackAfterLogin implements OnSessionStateChanged {
		
	    @Override
	    public void onSessionStateChanged(Context pContext, SessionTracker pSessionTracker, String pTitle, String pPictureURL, String pMessage, String pTextCaption, String pTextDescription) {
			if (hasPublishPermission()) {
				handlePendingAction(pContext, pSessionTracker, pTitle, pPictureURL, pMessage, pTextCaption, pTextDescription);
			}
	    }
	}

	private void handlePendingAction(Context pContext,  SessionTracker pSessionTracker, String pTitle, String pPictureURL, String pMessage, String pTextCaption, String pTextDescription) {
		// Copied before the reset. For example, a feed post made without permission leaves
		// POST_FEED; here it becomes NONE, postFeed_toWall sets it back to POST_FEED, and a
		// successful post sets it to NONE again.
		PendingAction previouslyPendingAction = pendingAction;
		
		// These actions may re-set pendingAction if they are still pending, but 
		// we assume they will succeed.
		pendingAction = PendingAction.NONE;

		// Only POST_FEED is replayed; pending photo and status posts are dropped.
		switch (previouslyPendingAction) {
		case POST_FEED:
			// postFeed_toWall sets pendingAction back to POST_FEED before it checks permission, and
			// clears it again once the post succeeds.
			postFeed_toWall(pContext, pSessionTracker, pTitle, pPictureURL, pMessage, pTextCaption, pTextDescription);
			break;

		case POST_PHOTO:
		case POST_STATUS_UPDATE:
		case NONE:
		default:
			break;
		}

	}

	
}
