/*
 * Renders a bitmap on a worker thread, saves it to a file and reports the saved path back on the
 * main thread. draw() resets shared state and posts PRE_EXECUTE to a handler on the main looper. A
 * subclass handles that message through handlePassMessage and starts a CancelableThread, whose
 * work ends in saveToSdCard() or finish(). finish() posts POST_EXECUTE, after which the handler
 * recycles the bitmap, closes the dialog and calls the listener. The fields canvas, returnBM and
 * mFilePath are shared by the main thread and the worker.
 */
package com.galreren.makeup.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altelio.R;
import com.galreren.makeup.model.ProductModel;
import com.galreren.makeup.model.ResultModel;

import java.io.File;
import java.io.IOException;

public abstract class BitmapDrawerHelper {
    /**
     * Number of download attempts getBitmap makes for an image found in neither cache before it
     * gives up with null.
     */
    protected final int numRetries = 3;
    protected final static int THREAD_PRIORITY = Thread.MAX_PRIORITY - 1 ;

    protected final int maxStar = 5;

    protected Typeface justusItalic;

    /**
     * Message codes for the handler: subclasses see every message first through handlePassMessage,
     * and the base class itself acts only on POST_EXECUTE.
     */
    protected static final int PRE_EXECUTE = 1111;
    protected static final int SAVE_IMAGE = 4444;
    protected static final int POST_EXECUTE = 5555;
    protected static final int DRAW = 3333;
    protected static final int GOT_DATA = 2222;


    protected final Handler getMHandler() {
        return mHandler;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            if (!handlePassMessage(msg)) {
                switch (msg.what) {
                    case POST_EXECUTE:
                        // Forgets the worker first, so a later finish from it is dropped. The
                        // bitmap is then recycled, since the listener only ever receives the path
                        // or the error, never the bitmap.
                        cancelThread();

                        ResultModel<String> ret = (ResultModel<String>) msg.obj;

                        if (returnBM != null) {
                            returnBM.recycle();
                        }
                        canvas = null;
                        returnBM = null;
                        dismissDialog();
                        if (onFinishListerner != null) {
                            onFinishListerner.onFinish(ret);
                        }
                        break;
                }
            }
        };
    };

    public Typeface getJustusItalic(Context context) {
        if (justusItalic == null) {
            justusItalic = Typeface.createFromAsset(context.getAssets(), "justus/Justus-Italic.ttf");
        }
        return justusItalic;
    }

    protected Bitmap star, fadeStar;

    protected void initStar(Resources res) {
        if (star == null) {
            star = BitmapFactory.decodeResource(res, R.drawable.ico_draw_star);

        }
        if (fadeStar == null) {
            fadeStar = BitmapFactory.decodeResource(res, R.drawable.ico_draw_star_disable);

        }

    }

    /**
     * The handler becomes null, so clear() or draw() on this instance afterwards throws
     * NullPointerException. A worker still running posts nothing, as it is no longer the running one.
     */
    public void destroy() {
        clear();

        star = null;
        fadeStar = null;
        mHandler = null;
    }

    /**
     * Resets the helper between runs: it flags the current worker as cancelled, drops queued
     * messages such as an earlier POST_EXECUTE, closes the dialog and forgets the activity and
     * listener, so an old result is not delivered to a new caller.
     */
    public void clear() {
        cancelThread();
        mHandler.removeMessages(PRE_EXECUTE);
        mHandler.removeMessages(POST_EXECUTE);
        mHandler.removeMessages(DRAW);
        mHandler.removeMessages(GOT_DATA);
        dismissDialog();
        resutlModel = null;
        canvas = null;
        returnBM = null;
        mAct = null;
        onFinishListerner = null;

    }


    /**
     * Drawing state for the current run: the subclass draws into canvas, saveToSdCard writes
     * returnBM to mFilePath, and the handler recycles returnBM once the result arrives.
     */
    protected Canvas canvas;
    protected Bitmap returnBM;
    protected String mFilePath;
    protected ProductModel resutlModel;
    protected OnFinishListerner onFinishListerner;

    protected Activity mAct;
    protected ProgressDialog progressWaiting;

    protected CancelableThread runningThread;

    /**
     * Set by getBitmap: false only when the last lookup hit the memory cache, and true for a disc
     * or download result or for no bitmap at all.
     */
    protected boolean isNotFromCache = false;

    /**
     * Worker whose isCancel flag is set by cancelThread. The thread is never interrupted, so the
     * work itself must check the flag between steps, as getBitmap does.
     */
    protected class CancelableThread extends Thread {
        boolean isCancel = false;

        public CancelableThread(Runnable run) {
            super(run);
            setPriority(THREAD_PRIORITY);
        }
    }

    public static class CacheBitmap {
        private Bitmap bitmap;
        private boolean isNotFromCache;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public boolean isNotFromCache() {
            return isNotFromCache;
        }

        public CacheBitmap(Bitmap bitmap, boolean isNotFromCache) {
            this.bitmap = bitmap;
            this.isNotFromCache = isNotFromCache;
        }
    }

    /**
     * Needs mAct, which draw() sets. Any earlier dialog is closed first so at most one is tracked,
     * and the user cannot cancel it while the worker runs.
     */
    protected void showDialog() {
        dismissDialog();
        progressWaiting = new ProgressDialog(mAct);
        progressWaiting.setMessage("Loading...");
        progressWaiting.setCancelable(false);
        progressWaiting.setCanceledOnTouchOutside(false);
        progressWaiting.show();
    }

    protected void saveToSdCard() {
        ResultModel<String> ret = new ResultModel<String>();
        System.out.println("saving image");
        if (IOUtil.saveImageToSdcard(returnBM, mFilePath)) {
            System.out.println("saved image");
            ret.setSuccess(true);
            ret.setData(mFilePath);
        } else {
            System.out.println("saved image fail");
            ret.setSuccess(false);
            ret.setError(new IOException("Can not save file."));

        }
        finish(ret);
    }

    protected void finishOutOfMemory() {
        finish(new Exception("Out of Memory. Bitmap too big to create"));
    }

    /**
     * Posts rather than calls, so result handling always happens on the main thread. A worker that
     * was cancelled and is no longer the running one posts nothing.
     */
    protected synchronized void finish(ResultModel<String> result) {
        if (Thread.currentThread() instanceof CancelableThread && Thread.currentThread() != runningThread) {
            return;
        }
        Message msg = mHandler.obtainMessage(POST_EXECUTE, result);
        mHandler.sendMessage(msg);
    }

    protected void finish(Exception exception) {
        ResultModel<String> result = new ResultModel<String>(exception);
        finish(result);
    }

    protected void dismissDialog() {
        if (progressWaiting != null) {
            if (progressWaiting.isShowing()) {
                progressWaiting.dismiss();
            }
            progressWaiting = null;
        }

    }

    /**
     * Synchronized with finish, so a worker cannot pass its still-running check while it is being
     * replaced. The flag is only a request that the worker checks itself.
     */
    protected synchronized void cancelThread() {
        if (runningThread != null) {
            runningThread.isCancel = true;
            runningThread = null;
        }
    }


    /**
     * Entry point of a run: clear() cancels any earlier worker and queued messages before the new
     * activity, path and listener are stored. PRE_EXECUTE then lets the subclass start the work on
     * the main thread.
     */
    protected final void draw(Activity act, String pathFile, OnFinishListerner listener) {
        clear();
        mAct = act;
        mFilePath = pathFile;
        onFinishListerner = listener;
        mHandler.sendEmptyMessage(PRE_EXECUTE);
    }


    /**
     * Gives the subclass first look at each message. Returning true skips the base handling, so a
     * subclass that consumes POST_EXECUTE also skips the cleanup and the listener call.
     */
    protected abstract boolean handlePassMessage(android.os.Message msg);

    public interface OnFinishListerner {
        public void onFinish(ResultModel<String> result);

    }

    /**
     * Parses a star count in the range 0 to maxStar: "3" gives 3, while "7", "-1", "abc" or null
     * give 0, because the parse fails or the value is out of range.
     */
    protected int convertRating(String rating) {
        int rate = 0;
        try {
            rate = Integer.parseInt(rating);
        } catch (Exception e) {
            rate = 0;
        }
        if (rate < 0 || rate > maxStar) {
            rate = 0;
        }
        return rate;
    }


    // Looks in the memory cache, then the disc cache, and finally downloads the image with retries
    protected CacheBitmap getBitmap(CancelableThread thread, String ilink, int width, int height) {
        Bitmap bitmap = null;
        CacheBitmap ret = null;
        isNotFromCache = true;
        bitmap = ImageLoader.getInstance().getMemoryCache().get(ilink);
        if (bitmap != null) {
            ret = new CacheBitmap(bitmap, false);
            isNotFromCache = false;
        } else {

            File discF = ImageLoader.getInstance().getDiscCache().get(ilink);

            // Cancellation is checked before the disc decode and before each download attempt, and
            // returns null when set; a memory-cache hit returns without any check.
            if (discF != null && discF.exists()) {
                if (thread.isCancel) {
                    return ret;
                }

                bitmap = BitmapUtil.decodeSampledBitmapFromFile(discF.getPath(), width, height);
                ret = new CacheBitmap(bitmap, true);
            } else {
                // Makes up to numRetries attempts, each with a URL that ApiUtil builds from the
                // link and the requested size. The first non-null bitmap ends the loop, and three
                // failures leave the result null.
                for (int i = 0; i < numRetries; i++) {
                    if (thread.isCancel) {
                        return ret;
                    }

                    bitmap = BitmapUtil.downloadBitmap(ApiUtil.getResizeDownloadUrl(ilink, width, height), null);
                    if (bitmap != null) {
                        ret = new CacheBitmap(bitmap, true);
                        break;
                    }
                }

            }

        }
        return ret;
    }


}
