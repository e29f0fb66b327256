/*
 * Static helpers that start other apps through intents and load captured or picked images into
 * image views. The email helpers start their send intent only when SystemCheckUtil reports a
 * handler, so nothing happens when none exists. startCamera returns the target file path so the
 * caller can decode it once the result comes back. The updateUpload methods decode that file
 * through BitmapUtil at a size taken from dimension resources, and some of them rotate it by 90
 * degrees before showing it.
 */
package com.galreren.makeup.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.altelio.R;

import java.io.File;

public class ActionUtil {

    public static void actionEmail(Context pContext, String pSuject, String pContent,
            String pAttachFile) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("application/image");

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, pSuject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, pContent);

        // Builds a file URI from the path; new File throws when pAttachFile is null.
        Uri uri = Uri.fromFile(new File(pAttachFile));
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // NEW_TASK lets a non-activity context start the intent.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (SystemCheckUtil.isAvailable(pContext, emailIntent)) {
            pContext.startActivity(emailIntent);
        }
    }

    public static void actionEmailTo(Context pContext, String pSuject, String pContent,
            String pEmailTo) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, pSuject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, pContent);

        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in one.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                pEmailTo
        });

        if (SystemCheckUtil.isAvailable(pContext, emailIntent)) {
            pContext.startActivity(emailIntent);
        }

    }

    /**
     * Returns null only when the camera check fails. The path is set before the availability
     * check, so it is returned even when no activity was started.
     */
    public static String startCamera(Fragment frag, int request_code) {
        String ret = null;

        if (SystemCheckUtil.checkCamera(frag.getActivity().getApplicationContext())) {
            // The action is custom, so the capture only runs if some activity declares it. The
            // output extra is a plain path string, not a URI.
            Intent intent = new Intent("com.galreren.makeup.capture");
            // The file is named from the current time in milliseconds plus ".jpg", in the public
            // Pictures folder, which is created if missing.
            String file_name = Long.toString(System.currentTimeMillis()) + ".jpg";
            File store_file = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!store_file.exists()) {
                store_file.mkdirs();
            }
            store_file = new File(store_file, file_name);
            intent.putExtra("output", store_file.getPath());
            intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ret = store_file.getPath();
            if (SystemCheckUtil.isAvailable(frag.getActivity().getApplicationContext(), intent)) {
                frag.startActivityForResult(intent, request_code);
            }
        }

        return ret;
    }

    public static void choosePhoto(Fragment frag, int request_code) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Wraps the request in a chooser titled "Select Picture" so the user picks the app.
        frag.startActivityForResult(Intent.createChooser(intent, "Select Picture"), request_code);
    }

    public static void updateUploadImageRotation(Fragment frag, String file_path, ImageView img) {
        // The thumbnail dimension is used for both width and height when decoding.
        int size = frag.getResources().getDimensionPixelSize(R.dimen.upload_image_thumnail);
        Matrix matrix = new Matrix();
        matrix.preRotate(90);
        Bitmap bm = BitmapUtil.decodeSampledBitmapFromFile(file_path, size, size);
        // A file that fails to decode leaves the image view unchanged.
        if (bm != null) {
            // Rotating with the matrix swaps the sides, so a 200x150 decode becomes 150x200;
            // filtering is on to smooth the result.
            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,
                    true);
            img.setImageBitmap(resizedBitmap);
        }
    }

    public static void updateUploadImage(Fragment frag, String file_path, ImageView img) {
        int size = frag.getResources().getDimensionPixelSize(R.dimen.upload_image_thumnail);
        Bitmap bm = BitmapUtil.decodeSampledBitmapFromFile(file_path, size, size);
        if (bm != null) {
            img.setImageBitmap(bm);
        }
    }

    public static void updateUploadImageForLook(Fragment frag, String file_path, ImageView img) {
        // Look images use separate width and height dimensions instead of one square size.
        int size_w = frag.getResources().getDimensionPixelSize(R.dimen.upload_image_look);
        int size_h = frag.getResources().getDimensionPixelSize(R.dimen.upload_image_look_h);
        Bitmap bm = BitmapUtil.decodeSampledBitmapFromFile(file_path, size_w, size_h);
        if (bm != null) {
            img.setImageBitmap(bm);
        }
    }

    /**
     * Activity counterpart of the Fragment thumbnail loader; resources come from the activity.
     */
    public static void updateUploadImage(Activity act, String file_path, ImageView img) {
        int size = act.getResources().getDimensionPixelSize(R.dimen.upload_image_thumnail);
        Matrix matrix = new Matrix();
        matrix.preRotate(90);
        Bitmap bm = BitmapUtil.decodeSampledBitmapFromFile(file_path, size, size);
        if (bm != null) {
            Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            img.setImageBitmap(bm);
        }
    }

    /**
     * Activity counterpart of updateUploadImageRotation, with the same decode and 90-degree
     * rotation.
     */
    public static void updateUploadImageRotaion(Activity act, String file_path, ImageView img) {
        int size = act.getResources().getDimensionPixelSize(R.dimen.upload_image_thumnail);
        Matrix matrix = new Matrix();
        matrix.preRotate(90);
        Bitmap bm = BitmapUtil.decodeSampledBitmapFromFile(file_path, size, size);
        if (bm != null) {
            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,
                    true);
            img.setImageBitmap(resizedBitmap);
        }
    }

}
