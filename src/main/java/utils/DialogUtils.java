/*
 * Toasts and dialogs for the screens, most of them thin overloads that fill in defaults and hand
 * on to a fuller method: the text, single-choice and multi-choice dialogs, the confirm dialogs and
 * the throwable dialog each end in one builder method. Each callback interface learns whether the
 * user confirmed or cancelled, and cancelling by the negative button and by back or an outside tap
 * report the same way. The batch dialog opens the date picker for its date fields and works out
 * the expiry date and the days left from BillUtils.dateFormat, the server date and a shelf-life
 * text.
 */
package utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fensatra.t1fxzyb.activity.BaseApplication;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Toasts and dialogs shared by the screens.
 */
public class DialogUtils {

    /**
     * Called with the text typed and whether the dialog was cancelled.
     */
    public interface OnTextConfirm {
        /**
         * When the dialog was cancelled, text is the empty string.
         */
        void onTextConfirmed(String text, boolean isCancelled);
    }

    /**
     * A null context shows nothing rather than failing.
     */
    public static void showToast(Context context, String msg) {
        if (context != null)
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Network failures get a plain explanation; anything else shows its own message.
     */
    public static void showErrorToast(Context context, Throwable e) {
        // A null e is allowed; errorMessage gives it the fallback text.
        showToast(context, errorMessage(e));
    }

    /**
     * SocketTimeoutException and ConnectException are both IOExceptions, so they must be tested
     * before the IOException line; otherwise a timeout would get the general network message.
     */
    private static String errorMessage(Throwable e) {
        if (e instanceof SocketTimeoutException) return "连接超时，请检查地址或网络后重试!";
        if (e instanceof ConnectException) return "找不到网络，请检查网络设置后重试!";
        if (e instanceof IOException) return "网络连接失败，请检查设置后重试!";
        // instanceof is false for null, so a null e reaches this line and gets the fixed fallback,
        // as does an exception without a message.
        return e == null || e.getMessage() == null ? "发生预料外的错误!" : e.getMessage();
    }

    /**
     * The cancel button only closes the dialog; a null onConfirm makes confirm just close it too.
     */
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

    /**
     * With cancelable false, back and outside taps do not close the dialog, so only the two
     * buttons do.
     */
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
        // The field starts empty, and the title is also used as its hint.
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
        // The cancel listener covers back and outside taps, which do not go through the negative
        // button, so every way of closing without confirm reports isCancelled true.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setCancelable(cancelable)
                .setPositiveButton("确定", (dialog, which) ->
                        callback.onTextConfirmed(editText.getText().toString(), false))
                .setNegativeButton("取消", (dialog, which) -> callback.onTextConfirmed("", true))
                .setOnCancelListener(dialog -> callback.onTextConfirmed("", true))
                .show();
    }

    public interface OnSingleChoiceConfirm {
        /**
         * The chosen item and its index; null and -1 when the dialog was cancelled.
         */
        void onItemChosen(String item, int which);
    }

    public interface OnMultiChoiceConfirm {
        /**
         * The checked flags (the array handed to the dialog) and whether it was cancelled.
         */
        void onChoicesConfirmed(boolean[] choices, boolean isCancelled);
    }

    public interface OnDateSelected {
        void onDateSelected(Calendar calendar);
    }

    public interface OnBatchConfirm {
        /**
         * The new batch row, or null when the dialog was cancelled.
         */
        void onBatchConfirmed(Map<String, String> batch);
    }

    public static void showToastRes(Context context, int resId) {
        if (context != null)
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The failure in a dialog rather than a toast.
     */
    public static AlertDialog showThrowableMessage(Context context, Throwable e) {
        // Same text as showErrorToast, but the user must close it with the confirm button.
        return createAlertDialog(context, errorMessage(e), null);
    }

    public static AlertDialog showMessageDialog(Context context, String msg) {
        return showMessageDialog(context, msg, null);
    }

    public static AlertDialog showConfirmDialog(Context context, String msg, DialogInterface.OnClickListener onConfirm,
                                                DialogInterface.OnClickListener onCancel) {
        // Cancelable, so back and outside taps close it as well.
        return showConfirmDialogFlag(context, msg, onConfirm, onCancel, true);
    }

    /**
     * onDismiss runs however the dialog closes.
     */
    public static AlertDialog showConfirmDialogFull(Context context, String msg, DialogInterface.OnClickListener onConfirm,
                                                    DialogInterface.OnClickListener onCancel,
                                                    DialogInterface.OnDismissListener onDismiss, boolean cancelable) {
        // onDismiss runs after confirm, after cancel and after back or an outside tap alike.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", onConfirm)
                .setNegativeButton("取消", onCancel)
                .setOnDismissListener(onDismiss)
                .setCancelable(cancelable)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Confirm, cancel and a third button labelled neutralText.
     */
    public static AlertDialog showChoiceDialog(Context context, String msg, String neutralText,
                                               DialogInterface.OnClickListener onConfirm,
                                               DialogInterface.OnClickListener onCancel,
                                               DialogInterface.OnClickListener onNeutral,
                                               DialogInterface.OnDismissListener onDismiss, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", onConfirm)
                .setNegativeButton("取消", onCancel)
                .setNeutralButton(neutralText, onNeutral)
                .setOnDismissListener(onDismiss)
                .setCancelable(cancelable)
                .create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showSingleChoiceDialog(Context context, String title, String[] items, boolean cancelable,
                                                     OnSingleChoiceConfirm callback) {
        // A checkedItem of -1 leaves no item marked at the start.
        return showSingleChoiceDialogAt(context, title, items, -1, cancelable, callback);
    }

    /**
     * Tapping an item chooses it and closes the dialog; cancelling reports null and -1.
     */
    public static AlertDialog showSingleChoiceDialogAt(Context context, String title, String[] items, int checkedItem,
                                                       boolean cancelable, OnSingleChoiceConfirm callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setCancelable(cancelable)
                .setSingleChoiceItems(items, checkedItem, (dialog, which) -> {
                    // Tapping an item both chooses and closes; the dialog is dismissed before the
                    // callback runs.
                    dialog.dismiss();
                    callback.onItemChosen(items[which], which);
                })
                .setNegativeButton("取消", (dialog, which) -> callback.onItemChosen(null, -1))
                .setOnCancelListener(dialog -> callback.onItemChosen(null, -1))
                .show();
    }

    public static AlertDialog showMultiChoiceDialog(Context context, String[] items, OnMultiChoiceConfirm callback,
                                                    boolean cancelable) {
        // A fresh array of all false starts with nothing ticked, and a minChecked of 0 accepts any
        // confirm.
        return showMultiChoiceDialogMin(context, items, new boolean[items.length], callback, cancelable, 0);
    }

    public static AlertDialog showMultiChoiceDialog(Context context, String[] items, boolean[] checked,
                                                    OnMultiChoiceConfirm callback, boolean cancelable) {
        // Same delegation as the next overload; both keep the caller's array and need no minimum.
        return showMultiChoiceDialogMin(context, items, checked, callback, cancelable, 0);
    }

    public static AlertDialog showMultiChoiceDialogWithDefaults(Context context, String[] items, boolean[] checked,
                                                                OnMultiChoiceConfirm callback, boolean cancelable) {
        return showMultiChoiceDialogMin(context, items, checked, callback, cancelable, 0);
    }

    /**
     * Ticking changes checked in place. Confirm with fewer than minChecked ticked keeps the
     * dialog open.
     */
    public static AlertDialog showMultiChoiceDialogMin(Context context, String[] items, boolean[] checked,
                                                       OnMultiChoiceConfirm callback, boolean cancelable, int minChecked) {
        // The positive button gets a null listener here because a builder button listener always
        // closes the dialog. The real listener is attached after showing, so the button can leave
        // the dialog open.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setMultiChoiceItems(items, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", (d, which) -> callback.onChoicesConfirmed(checked, true))
                .setOnCancelListener(d -> callback.onChoicesConfirmed(checked, true))
                .create();
        // getButton only returns the button once the dialog is shown, so the listener is set in
        // the show listener.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            int count = 0;
            for (boolean b : checked) if (b) count++;
            // For example, with minChecked 2 and one item ticked, the toast says 至少选择2项 and the
            // dialog stays open with the ticks kept.
            if (count < minChecked) {
                showToast(context, "至少选择" + minChecked + "项");
                return;
            }
            dialog.dismiss();
            callback.onChoicesConfirmed(checked, false);
        }));
        dialog.show();
        return dialog;
    }

    /**
     * date is the date to start from (yyyy-MM-dd); anything else is taken as the title and the
     * picker starts at the server date.
     */
    public static DatePickerDialog showDatePickerDialog(Context context, String date, OnDateSelected callback) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // The server date is the start value and stays so unless date parses.
        calendar.setTime(BaseApplication.getServerDate());
        String title = null;
        // When parsing throws, the text goes to the title instead, so a caller may pass a label
        // such as 出厂日期 when the field is still empty.
        try {
            calendar.setTime(BillUtils.dateFormat.parse(date));
        } catch (Exception e) {
            title = date;
        }
        // The picker's month is zero-based like Calendar's, so it is handed to the picker and read
        // back as it is.
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance(Locale.CHINA);
            // Only the date is set, so the calendar passed on keeps the current time of day.
            picked.set(year, month, dayOfMonth);
            callback.onDateSelected(picked);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (title != null) dialog.setTitle(title);
        dialog.show();
        return dialog;
    }

    /**
     * A new batch of goods: batch number, production date and expiry date. The expiry date is
     * worked out from the production date and shelfLife (e.g. "30天", "6月", "2年") unless typed.
     * The row handed on is a copy of goods with 批号, 出厂日期, 保质期截止日期 and 有效天数 set.
     */
    public static AlertDialog showBatchDialog(Context context, String batchNo, String productionDate, String expiryDate,
                                              String validDays, String shelfLife, Map<String, String> goods,
                                              OnBatchConfirm callback) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 density-independent pixels in screen pixels; at density 2.0 this is 32 px on the
        // sides and 16 px at the top.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);
        EditText batchView = new EditText(context);
        batchView.setHint("批号");
        batchView.setText(batchNo);
        EditText productionView = new EditText(context);
        productionView.setHint("出厂日期");
        // An empty production date starts at the server date.
        productionView.setText(BillUtils.isEmptyValue(productionDate)
                ? BillUtils.dateFormat.format(BaseApplication.getServerDate()) : productionDate);
        EditText expiryView = new EditText(context);
        expiryView.setHint("保质期截止日期");
        // The expiry date is only worked out when none is given; an unreadable shelf life leaves
        // the field empty.
        expiryView.setText(BillUtils.isEmptyValue(expiryDate)
                ? addShelfLife(productionView.getText().toString(), shelfLife) : expiryDate);
        // Not focusable, so a tap opens the date picker rather than the keyboard. Picking a
        // production date recomputes the expiry date and replaces any date picked before.
        productionView.setFocusable(false);
        productionView.setOnClickListener(v -> showDatePickerDialog(context, productionView.getText().toString(), calendar -> {
            productionView.setText(BillUtils.dateFormat.format(calendar.getTime()));
            expiryView.setText(addShelfLife(productionView.getText().toString(), shelfLife));
        }));
        expiryView.setFocusable(false);
        expiryView.setOnClickListener(v -> showDatePickerDialog(context, expiryView.getText().toString(),
                calendar -> expiryView.setText(BillUtils.dateFormat.format(calendar.getTime()))));
        layout.addView(batchView);
        layout.addView(productionView);
        layout.addView(expiryView);
        return new AlertDialog.Builder(context)
                .setTitle("新增批次")
                .setView(layout)
                .setPositiveButton("确定", (dialog, which) -> {
                    // A copy, so the goods map passed in is not changed.
                    Map<String, String> batch = new HashMap<>(goods);
                    batch.put("批号", batchView.getText().toString());
                    batch.put("出厂日期", productionView.getText().toString());
                    batch.put("保质期截止日期", expiryView.getText().toString());
                    // validDays is kept when the expiry date cannot be parsed, for example when it
                    // is empty.
                    String days = validDays;
                    try {
                        long end = BillUtils.dateFormat.parse(expiryView.getText().toString()).getTime();
                        // Whole days from now to the start of the expiry day, cut down by integer
                        // division. An expiry 9 days and 9 hours ahead gives 9.375 and becomes 9,
                        // and a date already past gives 0 or less.
                        days = String.valueOf((end - BaseApplication.getServerDate().getTime()) / (24 * 3600 * 1000L));
                    } catch (Exception ignored) {
                    }
                    batch.put("有效天数", days);
                    callback.onBatchConfirmed(batch);
                })
                .setNegativeButton("取消", (dialog, which) -> callback.onBatchConfirmed(null))
                .setOnCancelListener(dialog -> callback.onBatchConfirmed(null))
                .show();
    }

    /**
     * date plus a shelf life such as "30天", "6月" or "2年" (a bare number counts days); "" when
     * either cannot be read.
     */
    private static String addShelfLife(String date, String shelfLife) {
        // Any failure, whether in parsing the date, reading the number or overflowing the int,
        // ends in the catch and gives "".
        try {
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTime(BillUtils.dateFormat.parse(date));
            // Only the first number and the unit straight after it count: "6月" adds 6 months, "30"
            // or "30日" adds 30 days, and "1年6月" adds only 1 year. Text with no digit gives "".
            Matcher matcher = Pattern.compile("(\\d+)\\s*([天日月年]?)").matcher(shelfLife == null ? "" : shelfLife);
            if (!matcher.find()) return "";
            int amount = Integer.parseInt(matcher.group(1));
            String unit = matcher.group(2);
            // Adding months keeps the day of the month where it can and falls back to the last day
            // otherwise, so the 31st plus 1月 can land on the 30th.
            calendar.add("年".equals(unit) ? Calendar.YEAR : "月".equals(unit) ? Calendar.MONTH : Calendar.DAY_OF_MONTH, amount);
            return BillUtils.dateFormat.format(calendar.getTime());
        } catch (Exception e) {
            return "";
        }
    }
}
