/*
 * Runs a full-screen photo capture screen on the legacy android.hardware.Camera API, with a back
 * or front camera, a flash-mode popup and a capture button. Every camera change goes through
 * restartPreview, which releases any open camera, reopens one by id, then calls initPreview to
 * pick sizes, flash and orientation and startPreview to show frames. The surface callbacks and
 * onResume/onPause tie the shared camera and inPreview fields to the surface and activity
 * lifecycles. A capture decodes the JPEG, rotates it (mirrored for the front camera), saves it off
 * the UI thread to the "output" extra path or a default file, then finishes the activity.
 */
package com.galreren.makeup.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.altelio.R;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.IOUtil;
import com.galreren.makeup.util.SystemCheckUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class CameraActivity extends Activity implements View.OnClickListener {
    /**
     * These caps are applied only in getBestPreviewSize, to the requested size before its ratio is
     * computed.
     */
    public static final int MAX_SUPPORT_HEIGHT = 1280;
    public static final int MAX_SUPPORT_WIDTH = 800;
    private ViewGroup container;
    private ImageView ivFlash;
    private PopupWindow pw;
    /**
     * Comes from the "output" intent extra; when that is absent, the save task fills in
     * capture.jpg at the external storage root.
     */
    private String saveFileName;
    private SurfaceView surface;
    private SurfaceHolder surfaceHolder;
    /**
     * The first camera open happens in surfaceCreated, so onResume reopens the camera only once
     * the surface exists.
     */
    private boolean isSurfaceCreated = false;
    private Camera camera = null;
    private boolean isFacingFront = false;
    /**
     * Guards stopPreview calls; startPreview sets it true and onPause clears it.
     */
    private boolean inPreview = false;
    /**
     * Cleared by restartPreview and set after setParameters succeeds in initPreview.
     */
    private boolean cameraConfigured = false;
    private FLASH_MODE flashMode = FLASH_MODE.MODE_AUTO;
    /**
     * Receives only the JPEG data, since takePicture passes null for the shutter and raw
     * callbacks.
     */
    Camera.PictureCallback captureCallback = new Camera.PictureCallback() {
        @Override // android.hardware.Camera.PictureCallback
        public void onPictureTaken(final byte[] data, Camera camera) {
            // Decoding, rotating and writing run in processInBackground; the boolean it returns is
            // handed to onUIUpDate.
            AsyncTaskMakeUp<Void, Boolean> task = new AsyncTaskMakeUp<Void, Boolean>() {
                @Override // com.galreren.makeup.util.AsyncTaskMakeUp
                public Boolean processInBackground(Void... pParams) throws SocketTimeoutException, TimeoutException {
                    if (CameraActivity.this.saveFileName == null) {
                        CameraActivity.this.saveFileName = new StringBuilder(Environment.getExternalStorageDirectory().getPath()).append(File.separator).append("capture.jpg").toString();
                    }
                    boolean isSave = false;
                    // decodeByteArray returns null for bytes it cannot decode; that case writes
                    // the bytes unchanged (the else branch) instead of rotating them.
                    Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bm != null) {
                        Matrix rotateRight = new Matrix();
                        if (CameraActivity.this.isFacingFront) {
                            // This matrix scales x by -1, a horizontal mirror, and the display
                            // rotation is applied after it. For example, a front camera with
                            // orientation 270 at ROTATION_0 gives (360 - 270) % 360 = 90 degrees.
                            rotateRight.setValues(new float[]{-1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f});
                            rotateRight.postRotate(CameraActivity.this.getCameraRotation(CameraActivity.this, CameraActivity.this.getCamID()));
                        } else {
                            // For a back camera with orientation 90 at ROTATION_0,
                            // getCameraRotation gives (90 - 0 + 360) % 360 = 90, which turns the
                            // landscape sensor image upright.
                            rotateRight.preRotate(CameraActivity.this.getCameraRotation(CameraActivity.this, CameraActivity.this.getCamID()));
                        }
                        Bitmap mirror = null;
                        try {
                            // A copy at full size can run out of memory; the error is caught,
                            // mirror stays null, nothing is written and the task returns false.
                            mirror = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), rotateRight, true);
                        } catch (OutOfMemoryError e) {
                            Log.i("error", "out of memory");
                        }
                        if (mirror != null) {
                            isSave = IOUtil.saveImageToSdcard(mirror, CameraActivity.this.saveFileName);
                            // Both bitmaps are recycled once written, to free their pixel memory
                            // right away.
                            mirror.recycle();
                        }
                        bm.recycle();
                    } else {
                        isSave = IOUtil.saveImageToSdcard(data, CameraActivity.this.saveFileName);
                    }
                    return isSave;
                }

                @Override // com.galreren.makeup.util.AsyncTaskMakeUp
                public void onUIUpDate(Boolean result) {
                    // On a failed save no result is set, but the activity still finishes.
                    if (result) {
                        CameraActivity.this.setResult(Activity.RESULT_OK);
                    }
                    CameraActivity.this.finish();
                }
            };
            task.setLoadingMsg("Saving...");
            // Saving is local, so the task is told not to check the network; the message is shown
            // while it runs.
            task.setNeedCheckNetwork(false);
            task.run(CameraActivity.this);
        }
    };
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override // android.view.SurfaceHolder.Callback
        public void surfaceCreated(SurfaceHolder holder) {
            // Opening here, rather than in onCreate, means the camera is only opened once there is
            // a surface to draw on.
            CameraActivity.this.restartPreview(CameraActivity.this.isFacingFront);
            CameraActivity.this.isSurfaceCreated = true;
        }

        @Override // android.view.SurfaceHolder.Callback
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.e("", "surfaceChanged w = " + width + "\\h = " + height);
            // The preview is stopped before reconfiguring so the new parameters and orientation
            // take effect when it starts again.
            if (CameraActivity.this.inPreview) {
                CameraActivity.this.camera.stopPreview();
            }
            CameraActivity.this.initPreview();
            CameraActivity.this.startPreview();
        }

        @Override // android.view.SurfaceHolder.Callback
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Setting the field to null stops onPause or restartPreview from releasing the same
            // camera a second time.
            if (CameraActivity.this.camera != null) {
                CameraActivity.this.camera.stopPreview();
                CameraActivity.this.camera.release();
                CameraActivity.this.camera = null;
            }
        }
    };

    /**
     * Pairs each Camera.Parameters flash-mode string with the icon shown on the flash button.
     */
    enum FLASH_MODE {
        MODE_AUTO("auto", R.drawable.ico_auto_hover),
        MODE_ON("on", R.drawable.ico_flash_hover),
        MODE_OFF("off", R.drawable.ico_noflash_hover);
        
        String mode;
        int resID;

        FLASH_MODE(String mode, int resIDs) {
            this.mode = mode;
            this.resID = resIDs;
        }
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera_activity_layout);
        this.surface = (SurfaceView) findViewById(R.id.surfaceView);
        this.surfaceHolder = this.surface.getHolder();
        this.surfaceHolder.addCallback(this.surfaceCallback);
        this.ivFlash = (ImageView) findViewById(R.id.btnFlash);
        this.ivFlash.setOnClickListener(this);
        findViewById(R.id.btnSwitchCamera).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnCapture).setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            this.saveFileName = intent.getStringExtra("output");
        }
    }

    /**
     * Sizes the preview SurfaceView in pixels; the values come from setBestSizeSurface.
     */
    public void setParamLayout(int w, int h) {
        Log.i("preview", "w = " + w + "||h = " + h);
        ViewGroup.LayoutParams params = this.surface.getLayoutParams();
        params.height = h;
        params.width = w;
        this.surface.setLayoutParams(params);
    }

    /**
     * A new popup is built on each flash button press; being focusable and outside-touchable, a
     * tap outside closes it, and its three buttons are routed back to onClick.
     */
    private void createPopup() {
        View view = View.inflate(this, R.layout.flash_mode_layout, null);
        this.pw = new PopupWindow(getApplicationContext());
        this.pw.setContentView(view);
        // The popup takes the size of its three mode buttons.
        this.pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.pw.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.camera));
        view.findViewById(R.id.btnModeAuto).setOnClickListener(this);
        view.findViewById(R.id.btnModeOn).setOnClickListener(this);
        view.findViewById(R.id.btnModeOff).setOnClickListener(this);
        this.pw.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.pw.setOutsideTouchable(true);
        this.pw.setTouchable(true);
        this.pw.setFocusable(true);
        this.pw.showAsDropDown(this.ivFlash);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Mode buttons sit inside the popup, so those cases can only run after createPopup has set
        // pw.
        switch (v.getId()) {
            case R.id.btnFlash:
                if (checkFlashAvailable()) {
                    createPopup();
                    return;
                }
                return;
            case R.id.btnSwitchCamera:
                toogleCamera();
                return;
            case R.id.btnCapture:
                if (this.camera != null) {
                    try {
                        // takePicture throws when the camera cannot capture, for example before a
                        // preview has started; the error becomes a toast and the screen stays
                        // open.
                        this.camera.takePicture(null, null, this.captureCallback);
                        return;
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Take picture fail", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                return;
            case R.id.btnCancel:
                // Leaves without setting a result, so the caller gets the default cancelled
                // result.
                super.onBackPressed();
                return;
            default:
                return;
            case R.id.btnModeAuto:
                this.pw.dismiss();
                changeFlashMode(FLASH_MODE.MODE_AUTO);
                return;
            case R.id.btnModeOn:
                this.pw.dismiss();
                changeFlashMode(FLASH_MODE.MODE_ON);
                return;
            case R.id.btnModeOff:
                this.pw.dismiss();
                changeFlashMode(FLASH_MODE.MODE_OFF);
                return;
        }
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
        // On first launch the surface is not yet created, so the camera is opened by
        // surfaceCreated instead; later resumes reopen it here because onPause released it.
        if (this.isSurfaceCreated) {
            restartPreview(this.isFacingFront);
        }
    }

    @Override // android.app.Activity
    public void onPause() {
        // The camera is released on every pause so it is not held while the screen is hidden;
        // inPreview is reset so no stopPreview is called on a released camera.
        if (this.camera != null) {
            if (this.inPreview) {
                this.camera.stopPreview();
            }
            this.camera.release();
        }
        this.camera = null;
        this.inPreview = false;
        super.onPause();
    }

    private boolean checkFlashAvailable() {
        // This checks the device-wide flash feature, not whether the currently open camera has a
        // flash.
        boolean ret = SystemCheckUtil.checkFeature(getApplicationContext(), PackageManager.FEATURE_CAMERA_FLASH);
        if (!ret) {
            Toast.makeText(this, "This device's camera does not support flash", Toast.LENGTH_SHORT).show();
        }
        return ret;
    }

    private void changeFlashMode(FLASH_MODE newMode) {
        this.flashMode = newMode;
        this.ivFlash.setImageResource(this.flashMode.resID);
        // The new mode is applied by reopening the camera, since initPreview is where the flash
        // mode is set.
        restartPreview(this.isFacingFront);
    }

    private int getCamID() {
        // Camera id 1 is used for the front camera and 0 for the back one.
        return this.isFacingFront ? 1 : 0;
    }

    private void restartPreview(boolean isFront) {
        if (this.camera != null) {
            if (this.inPreview) {
                this.camera.stopPreview();
            }
            this.camera.release();
            this.camera = null;
        }
        // Having more than one camera is taken as a front camera being present; otherwise it falls
        // back to the back camera with a toast.
        if (isFront && !isFrontCameraAvailable()) {
            Toast.makeText(this, "This device does not support front camera", Toast.LENGTH_SHORT).show();
            isFront = false;
        }
        this.cameraConfigured = false;
        this.isFacingFront = isFront;
        try {
            // If the camera cannot be opened, for example when another app holds it, the activity
            // finishes.
            this.camera = Camera.open(getCamID());
        } catch (Exception e) {
            Toast.makeText(this, "Fail to open Camera", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initPreview();
        startPreview();
    }

    private boolean isFrontCameraAvailable() {
        return Camera.getNumberOfCameras() > 1;
    }

    /**
     * Starting matchRatio at 10000 means the first loop picks the size with the nearest
     * width/height ratio from any non-empty list, so the area-based fallback runs only when no
     * size was picked. For width 720, height 1280 the target ratio is 0.5625.
     */
    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size result = null;
        if (width > MAX_SUPPORT_WIDTH) {
            width = MAX_SUPPORT_WIDTH;
        }
        if (height > MAX_SUPPORT_HEIGHT) {
            height = MAX_SUPPORT_HEIGHT;
        }
        double ratio = (double) width / height;
        double matchRatio = 10000.0d;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            double dif = Math.abs(ratio - ((double) size.width / size.height));
            if (matchRatio > dif) {
                matchRatio = dif;
                result = size;
            }
        }
        if (result == null) {
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                // Among sizes that fit inside the capped bounds, the one with the largest area is
                // kept.
                if (size.width <= width && size.height <= height) {
                    if (result == null) {
                        result = size;
                    } else {
                        int resultArea = result.width * result.height;
                        int newArea = size.width * size.height;
                        if (newArea > resultArea) {
                            result = size;
                        }
                    }
                }
            }
        }
        return result;
    }

    private void toogleCamera() {
        restartPreview(!this.isFacingFront);
    }

    private void initPreview() {
        // Does nothing until both a camera and a surface exist; surfaceChanged and restartPreview
        // both call it, so whichever comes last does the setup.
        if (this.camera != null && this.surfaceHolder != null && this.surfaceHolder.getSurface() != null) {
            try {
                Camera.Parameters parameters = initPreviewParameters();
                // Flash mode is only set on devices that report the flash feature, and only when the
                // opened camera lists the mode (a front camera often has no flash).
                List<String> flashModes = parameters.getSupportedFlashModes();
                if (SystemCheckUtil.checkFeature(getApplicationContext(), PackageManager.FEATURE_CAMERA_FLASH)
                        && flashModes != null && flashModes.contains(this.flashMode.mode)) {
                    parameters.setFlashMode(this.flashMode.mode);
                }
                // Display orientation is set before the parameters and before the preview display
                // is attached.
                setCameraDisplayOrientation(this, getCamID(), this.camera);
                this.camera.setParameters(parameters);
                this.cameraConfigured = true;
                this.camera.setPreviewDisplay(this.surfaceHolder);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Error occur when open this device's camera", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void setRotation(Camera.Parameters parameters) {
    }

    public void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        int result = getCameraRotation(activity, cameraId);
        try {
            camera.setDisplayOrientation(result);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Camera fail to set oriention", Toast.LENGTH_SHORT).show();
        }
    }

    private int getCameraRotation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Front cameras add the display angle and negate the sum to undo the mirror; back cameras
        // subtract it. Example front, orientation 270 at ROTATION_90: (360 - (360 % 360)) % 360 =
        // 0. Back, orientation 90 at ROTATION_90: (90 - 90 + 360) % 360 = 0.
        int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - ((info.orientation + degrees) % 360)) % 360 : ((info.orientation - degrees) + 360) % 360;
        return result;
    }

    private void startPreview() {
        if (this.camera != null) {
            try {
                this.camera.startPreview();
                // inPreview is set only after startPreview returns, so a failed start leaves it
                // unchanged and the activity finishes.
                this.inPreview = true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Fail to open camera", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private Camera.Parameters initPreviewParameters() {
        Camera.Parameters parameters = this.camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        Log.i("Camera", "screen w = " + width);
        Log.i("Camera", "screen h = " + height);
        // Height is passed as the width argument, so in portrait the target ratio is height/width.
        // A 1080x1920 portrait screen gives target ratio 1.78 and target height 1080, which
        // matches a landscape 1920x1080 camera size.
        Camera.Size optimalSize = getOptimalPreviewSize(sizes, height, width);
        Log.i("Camera", "size w = " + optimalSize.width);
        Log.i("Camera", "size h = " + optimalSize.height);
        // The picture size is the listed one nearest the preview's ratio and height (the preview
        // size itself when the camera lists it), so the captured image has the preview's framing.
        Camera.Size pictureSize = getOptimalPreviewSize(parameters.getSupportedPictureSizes(), optimalSize.width, optimalSize.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setPreviewSize(optimalSize.width, optimalSize.height);
        // Sizing the surface here means every reconfiguration also resizes the on-screen preview.
        setBestSizeSurface(optimalSize);
        return parameters;
    }

    private void setBestSizeSurface(Camera.Size optimalSize) {
        View view = findViewById(R.id.container);
        // The thresholds are 83.6% of the container height and 94% of its width; before the
        // container is laid out both are 0, so the first branch is taken.
        int hs = (int) (view.getHeight() * 0.836d);
        int ws = (int) (view.getWidth() * 0.94d);
        Log.i("camera", "height standart = " + hs + "|| with = " + ws);
        if (optimalSize.width >= ws && optimalSize.height >= hs) {
            setParamLayout(optimalSize.width, optimalSize.height);
        } else if (optimalSize.height > hs) {
            setParamLayout(optimalSize.width, optimalSize.height);
        } else if (optimalSize.width > hs) {
            setParamLayout(optimalSize.height, optimalSize.width);
        } else {
            // Small previews are swapped and scaled by 1.5; for example 640x480 becomes a 720x960
            // surface.
            setParamLayout((int) (optimalSize.height * 1.5d), (int) (optimalSize.width * 1.5d));
        }
    }

    /**
     * Returns null for a null list; otherwise a non-empty list always yields a size.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        double targetRatio = (double) w / h;
        if (sizes == null) {
            return null;
        }
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = h;
        for (Camera.Size size : sizes) {
            Log.i("GET SIZE", "width: " + size.width + "height: " + size.height);
            double ratio = (double) size.width / size.height;
            // A size qualifies when its ratio is within 0.1 of the target, and among those the
            // closest height wins, ties keeping the earlier one. For target 1.78 and height 1080,
            // a 1920x1080 size (difference 0) beats 1280x720 (difference 360).
            if (!(Math.abs(ratio - targetRatio) > 0.1d) && Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // When no size has a close ratio, the closest height is taken regardless of ratio.
        if (optimalSize == null) {
            Log.i("GET SIZE CAMERA", "not get size optimal");
            double minDiff2 = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff2) {
                    optimalSize = size;
                    minDiff2 = Math.abs(size.height - targetHeight);
                }
            }
        }
        Log.i("GET SIZE CAMERA OK", "with " + optimalSize.width + "//height " + optimalSize.height);
        Log.i("GET SIZE CAMERA", Build.MODEL);
        // On these three device models the chosen size is overwritten in place to 1280x720, so
        // both the preview size and the picture size computed from it end up as 1280x720.
        if (Build.MODEL.equalsIgnoreCase("GT-I9505") || Build.MODEL.equalsIgnoreCase("GT-I9500") || Build.MODEL.equalsIgnoreCase("GT-I9295")) {
            optimalSize.height = 720;
            optimalSize.width = 1280;
            return optimalSize;
        }
        return optimalSize;
    }

    protected void setDisplayOrientation(Camera camera, int angle) {
        try {
            // Looks up setDisplayOrientation by reflection and calls it; any exception is
            // swallowed, so nothing happens when the call fails.
            Method downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", int.class);
            if (downPolymorphic != null) {
                downPolymorphic.invoke(camera, angle);
            }
        } catch (Exception e) {
        }
    }
}
