package com.galreren.makeup.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altelio.R;
import com.galreren.makeup.component.SimpleDismissDialogListener;
import com.galreren.makeup.model.ServerErrorModel;

import java.util.LinkedHashMap;

/**
 * Shows alert dialogs, a centered content dialog and a popup. The static alert builders share one
 * pattern: a centered 22sp custom title TextView, the message and the buttons, with the message
 * view centered after the dialog is shown. The error shortcuts and the two-button overload
 * delegate to them. An instance owns a PopupWindow made at construction and the most recent center
 * dialog, plus listener fields set by callers.
 */
public class DialogUtil {
    private Context mContext;
    private IonShowPopup mLis;
    private PopupWindow dialog;
    private IOnWheelListener mListener;

    private Dialog dlg;

    public PopupWindow getDialog() {
        return dialog;
    }

    public void setDialog(PopupWindow dialog) {
        this.dialog = dialog;
    }

    private PopupWindow.OnDismissListener onDismissListener;

    /**
     * The popup is created empty here. setDialog can replace it, and onDismisPopup and
     * dismissBottomDialog act on whichever popup is current.
     */
    public DialogUtil(Context context) {
        mContext = context;
        dialog = new PopupWindow(mContext);
    }

    /**
     * Does nothing when the popup has been set to null through setDialog.
     */
    public void onDismisPopup(PopupWindow.OnDismissListener _listtner) {
        if (dialog != null) {
            dialog.setOnDismissListener(_listtner);
        }
    }

    public void setOnShowPopup(IonShowPopup _listener) {
        mLis = _listener;
    }

    /**
     * The title is a custom TextView so that it can be centered. The message view only exists
     * after show(), and only with a message, so centering it has to come after.
     */
    public static void showAlertWithPositiveButton(final Context context, String title, String message, String buttonText,
                                                   OnClickListener _positive_listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView mtitle = new TextView(context);
        mtitle.setText(title);
        mtitle.setGravity(Gravity.CENTER);
        mtitle.setTextSize(22.0F);

        builder.setCustomTitle(mtitle);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, _positive_listener);

        AlertDialog dialog = builder.show();
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        if (messageText != null) messageText.setGravity(Gravity.CENTER);
    }

    public static ProgressDialog progressWaiting ;

    /**
     * Uses the same layout as showAlertWithPositiveButton, with a fixed OK button that uses
     * SimpleDismissDialogListener; the builder has already shown the dialog before the message is
     * centered.
     */
    public static void showAlerOkbutton(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView mtitle = new TextView(context);
        mtitle.setText(title);
        mtitle.setGravity(Gravity.CENTER);
        mtitle.setTextSize(22.0F);

        builder.setCustomTitle(mtitle);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new SimpleDismissDialogListener());

        AlertDialog dialog = builder.show();

        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        if (messageText != null) messageText.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Makes a new Dialog on each call and keeps only the latest one in dlg. With a view, the
     * dialog has no title and closes on an outside touch; with null, it logs and still shows an
     * empty dialog.
     */
    public void showCenterDialog(View view) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        dlg = new Dialog(mContext);
        if (view != null) {
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.setContentView(view);
            dlg.setCanceledOnTouchOutside(true);
        } else {
            Log.d("DialogUtil", "view null");
        }
        dlg.show();
    }

    /**
     * Closes only the dialog from the latest showCenterDialog call; earlier ones are no longer
     * referenced.
     */
    public void dismisCenterDialog() {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();

        }
    }

    /**
     * Public flag that must be true before dismissBottomDialog closes the popup; it is cleared
     * there.
     */
    public boolean isShow = false;

    /**
     * Uses the server's error text as the message, under the shared sorry title and an OK button.
     */
    public static void showDialogForServerError(Context context, ServerErrorModel error) {
        showAlertWithPositiveButton(context, context.getString(R.string.dlgt_sory), error.error, context.getString(R.string.btnOk), new SimpleDismissDialogListener());
    }

    /**
     * Shows the same dialog with a fixed network-error message, for failures that bring no server
     * error text.
     */
    public static void showDialogForDefaultError(Context context) {
        showAlertWithPositiveButton(context, (context.getString(R.string.dlgt_sory)), context.getString(R.string.dlgtNetworError),
                context.getString(R.string.btnOk), new SimpleDismissDialogListener());
    }

    /**
     * The custom title view gets no text and takes the place of the null title set just before it.
     */
    public static void showAlertWithNoTitle(Context context, String message, String buttonText, OnClickListener _positive_listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView mtitle = new TextView(context);
        mtitle.setGravity(Gravity.CENTER);
        mtitle.setTextSize(22.0F);
        builder.setTitle(null);
        builder.setCustomTitle(mtitle);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, _positive_listener);
        AlertDialog dialog = builder.show();
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        if (messageText != null) messageText.setGravity(Gravity.CENTER);
    }

    /**
     * The positive and negative buttons each call their own listener; the title and message are
     * centered as in the other builders.
     */
    public static void showAlertWithTwoButton(Context context, String title, String message, String positiveButtonText,
                                              OnClickListener _positive_listener, String negativeButtonText, OnClickListener _negative_listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView mtitle = new TextView(context);
        mtitle.setText(title);
        mtitle.setGravity(Gravity.CENTER);
        mtitle.setTextSize(22.0F);
        builder.setCustomTitle(mtitle);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonText, _positive_listener);
        builder.setNegativeButton(negativeButtonText, _negative_listener);

        AlertDialog dialog = builder.show();
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        if (messageText != null) messageText.setGravity(Gravity.CENTER);
        dialog.show();

    }

    /**
     * Builds the same dialog as showAlertWithTwoButton, title included.
     */
    public static void showAlertWithTwoButtonNoTitle(Context context, String title, String message, String positiveButtonText,
                                                     OnClickListener _positive_listener, String negativeButtonText, OnClickListener _negative_listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView mtitle = new TextView(context);
        mtitle.setText(title);
        mtitle.setGravity(Gravity.CENTER);
        mtitle.setTextSize(22.0F);
        builder.setCustomTitle(mtitle);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonText, _positive_listener);
        builder.setNegativeButton(negativeButtonText, _negative_listener);

        AlertDialog dialog = builder.show();
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        if (messageText != null) messageText.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Fills the negative button with a listener that only dismisses the dialog.
     */
    public static void showAlertWithTwoButton(Context context, String title, String message, String positiveButtonText,
                                              OnClickListener _positive_listener, String negativeButtonText) {
        showAlertWithTwoButton(context, title, message, positiveButtonText, _positive_listener, negativeButtonText,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public void setOnWheelListener(final IOnWheelListener _mlListener) {
        mListener = _mlListener;
    }

    public interface IOnWheelListener {
        public void onDoneClick(int position, boolean isButtonDone, LinkedHashMap<String, String> values);
    }

    public interface IonShowPopup {
        public void onShowPopup();
    }

    /**
     * Closes the popup only when isShow is true, then resets the flag, so a second call does
     * nothing.
     */
    public void dismissBottomDialog() {
        if (dialog != null && isShow) {
            dialog.dismiss();
            isShow = false;
            android.util.Log.d("Dialog Util", "dismis");
        }
    }
}
