/*
 * Builds and shows a dialog with two tappable date texts under their labels, each of which opens a
 * calendar picker that starts from the date the text shows. Confirming passes both texts to the
 * callback as they read at that moment, and cancelling drops them. Until a date is picked, a text
 * keeps whatever form the caller passed in, because the picker output in BillUtils.dateFormat only
 * replaces a text once that text has been tapped and a date chosen.
 */
package utils;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The custom range of DateFilterPopup: a start and an end date (yyyy-MM-dd), each picked from a
 * calendar, handed on when confirmed.
 */
public class TimeFilterDialogHelper {

    public static AlertDialog showTimeFilterDialog(Context context, String startDate, String endDate,
                                                   Function2<String, String, Unit> callback) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels, so at density 2.0 this gives 32 px; the layout uses the full
        // amount on its top and sides, and each date row uses half of it above and below.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        TextView startView = new TextView(context);
        TextView endView = new TextView(context);
        startView.setPadding(0, padding / 2, 0, padding / 2);
        endView.setPadding(0, padding / 2, 0, padding / 2);
        startView.setText(startDate);
        endView.setText(endDate);
        // Each picker is seeded from the view's current text, so tapping a date a second time
        // reopens the calendar at the last date chosen.
        startView.setOnClickListener(v -> DialogUtils.showDatePickerDialog(context, startView.getText().toString(),
                calendar -> startView.setText(BillUtils.dateFormat.format(calendar.getTime()))));
        endView.setOnClickListener(v -> DialogUtils.showDatePickerDialog(context, endView.getText().toString(),
                calendar -> endView.setText(BillUtils.dateFormat.format(calendar.getTime()))));
        TextView startLabel = new TextView(context);
        startLabel.setText("开始日期");
        TextView endLabel = new TextView(context);
        endLabel.setText("结束日期");
        layout.addView(startLabel);
        layout.addView(startView);
        layout.addView(endLabel);
        layout.addView(endView);
        // show() builds and displays the dialog in one step, and the returned dialog lets the
        // caller dismiss it; the positive button reads both texts only when it is pressed.
        return new AlertDialog.Builder(context)
                .setTitle("自定义时间")
                .setView(layout)
                .setPositiveButton("确定", (dialog, which) ->
                        callback.invoke(startView.getText().toString(), endView.getText().toString()))
                .setNegativeButton("取消", null)
                .show();
    }
}
