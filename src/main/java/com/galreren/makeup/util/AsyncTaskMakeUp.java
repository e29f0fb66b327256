/*
 * AsyncTask base that wraps background work in a progress dialog the user cannot dismiss, with an
 * optional network check. Callers start it through run: run checks connectivity, builds the dialog
 * with the loading message, then executes. onPreExecute shows the dialog, processInBackground does
 * the work, and onUIUpDate receives the result before the dialog is dismissed. A timeout in the
 * background step is printed and delivers a null result.
 */
package com.galreren.makeup.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

public abstract class AsyncTaskMakeUp<Params, Result> extends AsyncTask<Params, Void, Result> {
    private ProgressDialog progressWaiting;
    private Context mContext;
    /**
     * Must be set before run, which reads it once.
     */
    private boolean needCheckNetwork = true;
    /**
     * Read only when run builds the dialog, so setLoadingMsg must come first.
     */
    private String loadingMsg = "Loading...";

    @Override
    protected final Result doInBackground(Params... params) {
        Result result = null;
        try {

            // Any other exception propagates and fails the task.
            result = processInBackground(params);

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return result;
    }

    public abstract Result processInBackground(Params... params) throws SocketTimeoutException,
            TimeoutException;


    public abstract void onUIUpDate(Result pResult);

    @Override
    protected final void onPostExecute(Result result) {
        super.onPostExecute(result);

        // The UI is updated while the dialog is still showing, and the dialog is dismissed
        // afterwards.
        onUIUpDate(result);

        if (progressWaiting != null && progressWaiting.isShowing()) {
            progressWaiting.dismiss();
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (progressWaiting != null && !progressWaiting.isShowing()) {
            progressWaiting.show();
        }
    }

    public void run(Context pContext, Params... params) {
        mContext = pContext;
        if (needCheckNetwork) {
            // Without a network an alert is shown and the task is never executed, so onUIUpDate is
            // not called.
            if (!checkNetwork()) {
                DialogUtil.showAlerOkbutton(pContext, "Message", "No network connected!");
                return;
            }

        }
        // A new dialog is built on every run, so a task must not be run twice.
        progressWaiting = new ProgressDialog(mContext);
        progressWaiting.setMessage(loadingMsg);
        progressWaiting.setCancelable(false);
        progressWaiting.setCanceledOnTouchOutside(false);
        running(params);
    }

    private void running(Params... params) {
        execute(params);
    }

    /**
     * Needs the dialog built by run; calling it before run fails.
     */
    protected void dismisProgress() {
        if (progressWaiting.isShowing()) {
            progressWaiting.dismiss();
        }
    }

    protected boolean checkNetwork() {
        boolean result = false;
        // With no context the check reports offline.
        if (mContext != null) {
            SystemCheckUtil mCheckUtil = new SystemCheckUtil(mContext);
            result = mCheckUtil.isOnline();
        }
        return result;
    }

    public void setNeedCheckNetwork(boolean isCheck) {
        needCheckNetwork = isCheck;
    }

    public void setLoadingMsg(String loadingMsg) {
        this.loadingMsg = loadingMsg;
    }

    private void onDestroy() {
        progressWaiting = null;
    }
}
