package com.galreren.makeup.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.TestSupport;
import com.galreren.makeup.activity.CameraActivity;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.app.screen.BaseScreen;
import com.galreren.makeup.screen.LookScreen;
import com.galreren.makeup.tab.manage.TabDefine;
import com.galreren.makeup.tab.manage.TabManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The device's part: a surface that exists once created, and a camera whose shot is a real JPEG. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraTest.DeviceSurfaceView.class, CameraTest.DeviceCamera.class })
public class CameraTest {

	@Implements(SurfaceView.class)
	public static class DeviceSurfaceView extends ShadowSurfaceView {
		private final ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			private final Surface surface = ReflectionHelpers.callConstructor(Surface.class);

			@Override
			public Surface getSurface() {
				return surface;
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		@RealObject
		private Camera camera;

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			shot.eraseColor(0xff3366cc);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		TestSupport.loggedInUser("Ann", "ann" + System.nanoTime() + "@x.org", "secret1");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
	}

	static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	static BaseFragmentActivity tab() {
		return (BaseFragmentActivity) MainActivity.getInstance().getLocalActivityManager()
				.getCurrentActivity();
	}

	static BaseScreen screen() {
		return tab().getcurrnetScreen();
	}

	static CameraActivity startCamera(Intent intent) {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(intent)).setup().get();
		SurfaceHolder holder = ((SurfaceView) camera.findViewById(R.id.surfaceView)).getHolder();
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 320, 470);
		}
		return camera;
	}

	@Test
	public void captureFromLookScreenBecomesTheNewLook() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitUntil(() -> true);
		TabManager.getInstance().setCurrentTab(TabDefine.TAB_LOOK);
		TestSupport.waitUntil(() -> screen() instanceof LookScreen);
		screen().getView().findViewById(R.id.imgRight).performClick();
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.getChildAt(1).performClick();
		Intent capture = shadowOf(tab()).getNextStartedActivity();
		System.out.println("INTENT " + capture + " " + capture.getExtras());
		System.out.println("RESOLVE " + RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(capture, PackageManager.MATCH_DEFAULT_ONLY));
		CameraActivity camera = startCamera(capture);
		Camera device = ReflectionHelpers.getField(camera, "camera");
		System.out.println("PREVIEW " + shadowOf(device).isPreviewing() + " " + shadowOf(device.getParameters()).getPreviewWidth() + "x" + shadowOf(device.getParameters()).getPreviewHeight());
		camera.findViewById(R.id.btnCapture).performClick();
		TestSupport.waitUntil(() -> camera.isFinishing());
		File out = new File(capture.getStringExtra("output"));
		System.out.println("RESULT " + shadowOf(camera).getResultCode() + " " + out.length());
		shadowOf(tab()).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		TestSupport.waitUntil(() -> screen() instanceof com.galreren.makeup.screen.LookDetailScreen);
		android.widget.ImageView img = (android.widget.ImageView) screen().getView().findViewById(R.id.imgBackGround);
		System.out.println("IMG " + img.getDrawable());
	}

	static Intent captureIntent() {
		Intent intent = new Intent("com.galreren.makeup.capture");
		intent.putExtra("output", new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg").getPath());
		return intent;
	}

	static Camera opened(CameraActivity activity) {
		return ReflectionHelpers.getField(activity, "camera");
	}

	@Test
	public void cancelReturnsNoPicture() throws Exception {
		Intent intent = captureIntent();
		CameraActivity camera = startCamera(intent);
		camera.findViewById(R.id.btnCancel).performClick();
		System.out.println("CANCEL " + camera.isFinishing() + " " + shadowOf(camera).getResultCode() + " " + new File(intent.getStringExtra("output")).exists());
	}

	@Test
	public void flashModesOnlyWithFlash() throws Exception {
		CameraActivity camera = startCamera(captureIntent());
		camera.findViewById(R.id.btnFlash).performClick();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " " + shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		camera.findViewById(R.id.btnFlash).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.btnModeOn).performClick();
		System.out.println("FLASH " + opened(camera).getParameters().getFlashMode() + " " + shadowOf(((android.widget.ImageView) camera.findViewById(R.id.btnFlash)).getDrawable()).getCreatedFromResId() + " " + R.drawable.ico_flash_hover);
	}

	@Test
	public void switchFallsBackToRearWithOneCamera() throws Exception {
		CameraActivity camera = startCamera(captureIntent());
		camera.findViewById(R.id.btnSwitchCamera).performClick();
		System.out.println("SWITCH1 " + ShadowToast.getTextOfLatestToast() + " " + ShadowCamera.getLastOpenedCameraId() + " " + shadowOf(opened(camera)).isPreviewing());
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		ShadowToast.reset();
		camera.findViewById(R.id.btnSwitchCamera).performClick();
		System.out.println("SWITCH2 " + ShadowToast.getTextOfLatestToast() + " " + ShadowCamera.getLastOpenedCameraId() + " " + shadowOf(opened(camera)).isPreviewing());
	}

	static void previewSizes(int... sizes) {
		Camera device = Camera.open(0);
		Camera.Parameters parameters = device.getParameters();
		shadowOf(parameters).initSupportedPreviewSizes();
		for (int i = 0; i < sizes.length; i += 2) {
			shadowOf(parameters).addSupportedPreviewSize(sizes[i], sizes[i + 1]);
		}
		device.setParameters(parameters);
		device.release();
	}

	@Test
	public void previewSizeMatchesScreenRatioFirst() throws Exception {
		previewSizes(640, 320, 720, 480, 960, 720);
		CameraActivity camera = startCamera(captureIntent());
		Camera.Parameters p = opened(camera).getParameters();
		System.out.println("SIZE1 " + shadowOf(p).getPreviewWidth() + "x" + shadowOf(p).getPreviewHeight() + " " + shadowOf(p).getPictureWidth());
		camera.finish();
		previewSizes(640, 320, 960, 720);
		camera = startCamera(captureIntent());
		p = opened(camera).getParameters();
		System.out.println("SIZE2 " + shadowOf(p).getPreviewWidth() + "x" + shadowOf(p).getPreviewHeight());
	}
}
