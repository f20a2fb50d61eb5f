package utils;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

/**
 * Toasts and dialogs shared by the screens.
 */
public class DialogUtils {

    /**
     * Called with the text typed and whether the dialog was cancelled.
     */
    public interface OnTextConfirm {
        void onTextConfirmed(String text, boolean isCancelled);
    }

    public static void showToast(Context context, String msg) {
        if (context != null)
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Network failures get a plain explanation; anything else shows its own message.
     */
    public static void showErrorToast(Context context, Throwable e) {
        String msg;
        if (e instanceof SocketTimeoutException) msg = "连接超时，请检查地址或网络后重试!";
        else if (e instanceof ConnectException) msg = "找不到网络，请检查网络设置后重试!";
        else if (e instanceof IOException) msg = "网络连接失败，请检查设置后重试!";
        else msg = e == null || e.getMessage() == null ? "发生预料外的错误!" : e.getMessage();
        showToast(context, msg);
    }

    public static AlertDialog showMessageDialog(Context context, String msg, DialogInterface.OnClickListener onConfirm) {
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", onConfirm)
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * A message with only a confirm button.
     */
    public static AlertDialog createAlertDialog(Context context, String msg, DialogInterface.OnClickListener onConfirm) {
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", onConfirm)
                .show();
    }

    public static AlertDialog showConfirmDialogFlag(Context context, String msg, DialogInterface.OnClickListener onConfirm,
                                                    DialogInterface.OnClickListener onCancel, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", onConfirm)
                .setNegativeButton("取消", onCancel)
                .setCancelable(cancelable)
                .create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showTextInputDialog(Context context, String title, int inputType, boolean cancelable,
                                                  OnTextConfirm callback) {
        return showTextInputDialogWithHint(context, title, "", inputType, cancelable, callback);
    }

    /**
     * The field starts with text; confirm hands on what was typed, cancel hands on isCancelled.
     */
    public static AlertDialog showTextInputDialogWithHint(Context context, String title, String text, int inputType,
                                                          boolean cancelable, OnTextConfirm callback) {
        EditText editText = new EditText(context);
        editText.setInputType(inputType);
        editText.setText(text);
        editText.setHint(title);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setCancelable(cancelable)
                .setPositiveButton("确定", (dialog, which) ->
                        callback.onTextConfirmed(editText.getText().toString(), false))
                .setNegativeButton("取消", (dialog, which) -> callback.onTextConfirmed("", true))
                .show();
    }
}
