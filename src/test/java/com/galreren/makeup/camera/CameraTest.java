/*
 * Robolectric tests of CameraActivity with two shadows that behave like hardware.
 * DeviceSurfaceView returns a holder whose surface is a real Surface object. DeviceCamera answers
 * takePicture with a small encoded JPEG and rejects parameters that a device would reject. setUp
 * resets the app, logs in a new user and registers one rear camera turned 90 degrees. startCamera
 * then builds the activity and fires the surface callbacks by hand with a 320x470 surface.
 */
package com.galreren.makeup.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galreren.makeup.look.LookTest.openLookTab;
import static com.galreren.makeup.look.LookTest.screen;
import static com.galreren.makeup.look.LookTest.tab;
import static com.galreren.makeup.look.LookTest.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.altelio.R;
import com.galreren.makeup.TestSupport;
import com.galreren.makeup.activity.CameraActivity;
import com.galreren.makeup.screen.LookDetailScreen;

import com.galreren.makeup.look.LookTest;
import org.junit.After;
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
import java.nio.file.Files;
import java.util.List;

/** The device's part: a surface that exists once created, and a camera whose shot is a real JPEG. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraTest.DeviceSurfaceView.class, CameraTest.DeviceCamera.class })
public class CameraTest {

	@Implements(SurfaceView.class)
	public static class DeviceSurfaceView extends ShadowSurfaceView {
		/**
		 * There is one holder per shadow, so every getHolder call on the view returns the same
		 * holder whose callbacks startCamera later fires.
		 */
		private final ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			// getSurface returns this same object every time, so the activity always gets a
			// non-null surface.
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
			// A 40x30 bitmap filled with one colour is JPEG-encoded at quality 90 and handed
			// straight to the jpeg callback. The shutter and raw callbacks are never called.
			Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			shot.eraseColor(0xff3366cc);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}

		/** As a device: a picture size or flash mode that the camera does not list fails the update. */
		@Implementation
		@Override
		protected void setParameters(Camera.Parameters parameters) {
			// && binds tighter than ||, so the update fails on an unlisted picture size, or on a
			// flash mode that is set but is either unlisted or has no list at all.
			List<String> flashModes = parameters.getSupportedFlashModes();
			if (!parameters.getSupportedPictureSizes().contains(parameters.getPictureSize())
					|| parameters.getFlashMode() != null && (flashModes == null || !flashModes.contains(parameters.getFlashMode()))) {
				throw new RuntimeException("setParameters failed");
			}
			super.setParameters(parameters);
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		// nanoTime makes the email differ between tests, so each test creates a new user.
		TestSupport.loggedInUser("Ann", "ann" + System.nanoTime() + "@x.org", "secret1");
		// The camera feature and a rear camera with id 0 turned 90 degrees; the check that the
		// saved picture is upright depends on the 90.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
	}

	@After
	public void closeMain() {
		new LookTest().closeMain();
	}

	static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	static CameraActivity startCamera(Intent intent) {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(intent)).setup().get();
		SurfaceHolder holder = ((SurfaceView) camera.findViewById(R.id.surfaceView)).getHolder();
		// Every registered callback is fired by hand: surfaceCreated, then surfaceChanged with
		// format 0 and a 320x470 size. 470/320 is the 1.47 ratio the preview-size test relies on.
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 320, 470);
		}
		return camera;
	}

	static Intent captureIntent() {
		// The "output" extra gives the path the activity writes to, in the app's cache folder, so
		// tests can read or check the file afterwards.
		Intent intent = new Intent("com.galreren.makeup.capture");
		intent.putExtra("output", new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg").getPath());
		return intent;
	}

	static Camera opened(CameraActivity activity) {
		return ReflectionHelpers.getField(activity, "camera");
	}

	@Test
	public void captureFromLookScreenBecomesTheNewLooksPhoto() throws Exception {
		openLookTab(0);
		view(R.id.imgRight).performClick();
		// Child 1 of the popup is the Camera button. Its label is checked first, so a reordered
		// popup fails here rather than clicking something else.
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("Camera", ((Button) popup.getChildAt(1)).getText().toString());
		popup.getChildAt(1).performClick();
		Intent capture = shadowOf(tab()).getNextStartedActivity();
		// Resolving through the package manager shows that the look tab's intent reaches
		// CameraActivity, not only that some intent was sent.
		assertEquals(CameraActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(capture, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

		CameraActivity camera = startCamera(capture);
		assertTrue(shadowOf(opened(camera)).isPreviewing());
		camera.findViewById(R.id.btnCapture).performClick();
		// The test drives the main looper and polls until the activity has finished after the
		// capture.
		TestSupport.waitUntil(() -> camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		byte[] saved = Files.readAllBytes(new File(capture.getStringExtra("output")).toPath());
		// This reads the first two bytes little-endian: 0xd8ff means byte 0 is 0xff and byte 1 is
		// 0xd8, the JPEG start-of-image marker.
		assertEquals(0xd8ff, (saved[0] & 0xff) | (saved[1] & 0xff) << 8);
		// The rear sensor is turned 90 degrees: the 40x30 shot is saved upright.
		Bitmap upright = BitmapFactory.decodeByteArray(saved, 0, saved.length);
		assertEquals(30, upright.getWidth());
		assertEquals(40, upright.getHeight());

		// The camera's result code and data go to the tab through its shadow, matched to the
		// capture intent that started the camera.
		shadowOf(tab()).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		TestSupport.waitUntil(() -> screen() instanceof LookDetailScreen);
		assertNotNull(((ImageView) view(R.id.imgBackGround)).getDrawable());
	}

	@Test
	public void cancelReturnsWithoutAPicture() throws Exception {
		Intent intent = captureIntent();
		CameraActivity camera = startCamera(intent);
		camera.findViewById(R.id.btnCancel).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
		assertFalse(new File(intent.getStringExtra("output")).exists());
	}

	@Test
	public void flashModesAreOfferedOnlyWithAFlash() throws Exception {
		CameraActivity camera = startCamera(captureIntent());
		// On the first press no FEATURE_CAMERA_FLASH is declared, so only a toast appears and no
		// popup is created.
		camera.findViewById(R.id.btnFlash).performClick();
		assertEquals("This device's camera does not support flash", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		// The feature is declared while the same activity is running, which shows that the flash
		// check is made on each press rather than once at start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		camera.findViewById(R.id.btnFlash).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertNotNull(popup.findViewById(R.id.btnModeAuto));
		assertNotNull(popup.findViewById(R.id.btnModeOff));
		// Choosing On must reach the camera's parameters, switch the button to its hover icon, and
		// keep the preview running.
		popup.findViewById(R.id.btnModeOn).performClick();
		assertEquals("on", opened(camera).getParameters().getFlashMode());
		assertEquals(R.drawable.ico_flash_hover, shadowOf(((ImageView) camera.findViewById(R.id.btnFlash))
				.getDrawable()).getCreatedFromResId());
		assertTrue(shadowOf(opened(camera)).isPreviewing());
	}

	@Test
	public void switchFallsBackToTheRearCameraWhenThereIsOnlyOne() throws Exception {
		CameraActivity camera = startCamera(captureIntent());
		// With only camera 0 registered, switching reports the missing front camera, stays on
		// camera 0, and keeps the preview running.
		camera.findViewById(R.id.btnSwitchCamera).performClick();
		assertEquals("This device does not support front camera", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(opened(camera)).isPreviewing());

		// A front camera without a flash, where the rear one has one.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		// Camera 1's parameters are set up directly, with a listed picture size and no flash
		// modes. Carrying the rear camera's flash mode over would therefore make
		// DeviceCamera.setParameters throw.
		Camera front = Camera.open(1);
		Camera.Parameters parameters = front.getParameters();
		parameters.setPictureSize(640, 480);
		shadowOf(parameters).setSupportedFlashModes();
		front.setParameters(parameters);
		front.release();
		camera.findViewById(R.id.btnSwitchCamera).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(opened(camera)).isPreviewing());
		assertFalse(camera.isFinishing());
	}

	// The arguments are width and height pairs. The helper stores a picture size and those preview
	// sizes on camera 0, lets a new CameraActivity choose, then reopens camera 0 to read back what
	// the activity set.
	static Camera.Parameters previewWith(int... sizes) {
		Camera device = Camera.open(0);
		Camera.Parameters parameters = device.getParameters();
		parameters.setPictureSize(640, 480);
		shadowOf(parameters).initSupportedPreviewSizes();
		for (int i = 0; i < sizes.length; i += 2) {
			shadowOf(parameters).addSupportedPreviewSize(sizes[i], sizes[i + 1]);
		}
		device.setParameters(parameters);
		device.release();
		CameraActivity camera = startCamera(captureIntent());
		assertFalse(camera.isFinishing());
		camera.finish();
		return Camera.open(0).getParameters();
	}

	@Test
	public void previewSizeFollowsTheScreenRatioThenTheNearestHeight() throws Exception {
		// The screen is 320x470 (ratio 1.47): 720x480 (1.5) wins over 640x320, whose height
		// matches but whose ratio (2.0) does not; the picture takes the listed size nearest it
		// (the camera lists 320x240, 640x480 and 800x600).
		Camera.Parameters chosen = previewWith(640, 320, 720, 480, 960, 720);
		assertEquals(720, shadowOf(chosen).getPreviewWidth());
		assertEquals(480, shadowOf(chosen).getPreviewHeight());
		assertEquals(640, shadowOf(chosen).getPictureWidth());
		assertEquals(480, shadowOf(chosen).getPictureHeight());
		// No size within 0.1 of the ratio: the height nearest the screen width wins.
		chosen = previewWith(640, 320, 960, 720);
		// Ratios 2.0 and 1.33 both miss 1.47 by more than 0.1. The heights 320 and 720 are then
		// compared with the screen width 320, and 640x320 wins at 0 away against 400.
		assertEquals(640, shadowOf(chosen).getPreviewWidth());
	}
}
