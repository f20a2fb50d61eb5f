/*
 * Shows the state of the offline database and drives its download through a bound MyService.
 * onViewCreated collects table names from CommonUtils.getTableInfoList, binds the service and
 * fills the table grid through refreshStatus; onDestroy unbinds it. Pressing download first
 * expands the log box and only then calls toggleDownload. The service's listener reports progress
 * back on the UI thread, marking tables as done and appending to the log. The download button text
 * doubles as state: 更新 means idle and 中止 means a download is running, and both toggleDownload and
 * the reset action read it.
 */
package fragments;

import adapters.DataAdapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.calc.OrderDbHelper;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.BaseApplication;
import com.fensatra.t1fxzyb.activity.MyService;

import java.util.Deque;

import kotlin.Triple;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DialogUtils;

import views.ScrollTextView;

/**
 * 离线数据管理
 */
public class OfflineManageFragment extends Fragment implements View.OnClickListener {
    private TextView updateTimeText, databaseNameText, stateText; // 文本信息显示
    private ScrollTextView logView;
    private ProgressBar progressBar;
    private GridView tablesGrid; // 表格

    private Button downloadButton;
    /**
     * Set in onServiceConnected; toggleDownload needs the connection to have completed.
     */
    private MyService service;
    /**
     * Table names in the order given by CommonUtils.getTableInfoList; the service's progress value
     * is used as an index into this array and into the grid.
     */
    private String[] tableNames;
    private DataAdapter<String> tableAdapter;

    /**
     * On connect, registers the listener that turns the service's download reports into UI
     * updates.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            service = ((MyService.LocalBinder) iBinder).getService();
            // done ends the run, isSuccess reports the outcome, progress is how many tables to
            // mark OK, count is shown for a failing table, and message goes to the log. The
            // listener may run off the UI thread, so its work is posted through runOnUiThread.
            service.setDownloadListener((done, isSuccess, progress, count, message) -> {
                // Drops updates once the fragment is detached.
                if (getActivity() == null) return;

                getActivity().runOnUiThread(() -> {
                    progressBar.setProgress(progress);
                    // Marks every table below index progress as OK.
                    for (int i = 0; i < progress; i++) {
                        tableAdapter.replaceItem(BillUtils.concatAll(tableNames[i], "\tOK"), i);
                    }
                    if (done) {
                        if (isSuccess) {
                            logView.append(message, 0, message.length());
                            stateText.setText("离线数据下载:已完成");
                            if (BaseApplication.getFile() != null
                                    && BaseApplication.getFile().exists()) {
                                // Rebuilds the grid and the date text from the new database file.
                                refreshStatus();
                            }
                            // Shrinks the log back to one line once the download succeeds.
                            animateLogHeight(false);
                        } else {
                            String failMessage = message + "\n请重新下载";
                            logView.append(failMessage, 0, failMessage.length());
                            stateText.setText("离线数据下载:失败");
                        }
                        // Returns to the idle state whatever the outcome.
                        downloadButton.setText("更新");
                    } else {
                        if (isSuccess) {
                            // The length passed covers the message plus the added newline.
                            logView.append(message + "\n", 0, message.length() + 1);
                            tableAdapter.replaceItem(BillUtils.concatAll(
                                    tableNames[progress], "\tOK"), progress);
                        } else {
                            logView.append(message + "\n", 0, message.length() + 1);
                            // A failed table shows count after a tab instead of OK.
                            tableAdapter.replaceItem(BillUtils.concatAll(
                                    tableNames[progress], "\t", count), progress);
                        }
                    }
                });
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    public static Fragment newInstance() {
        return new OfflineManageFragment();
    }

    /**
     * 开始或停止下载
     */
    private void toggleDownload() {
        // Passes true to the service when the button reads 更新. A true result resets every table to
        // 未开始 and switches the button to 中止; a false one leaves it at 更新.
        if (service.startOfflineDownload("更新".equals(downloadButton.getText().toString()))) {
            for (int i = 0; i < tableNames.length; i++) {
                tableAdapter.replaceItem(BillUtils.concatAll(tableNames[i], "\t未开始"), i);
            }
            downloadButton.setText("中止");
        } else {
            downloadButton.setText("更新");
        }
    }

    /**
     * 刷新当前状态
     */
    private void refreshStatus() {
        // Rebuilds the table grid and status text from the local database file. With a recorded
        // last-update time every table shows OK and the bar is full; with no file or no time every
        // table shows 未开始.
        tableAdapter.clear();

        databaseNameText.setText(String.format("数据库名:%s", BaseApplication.getBookName()));
        OrderDbHelper dbHelper = null;
        if (BaseApplication.getFile() != null && BaseApplication.getFile().exists()) {
            dbHelper = new OrderDbHelper(requireContext(), BaseApplication.getFile());
        }

        SpannableString messageSpannable;
        String lastUpdate;

        // A non-null last-update time is the test for a completed download.
        if (dbHelper != null && (lastUpdate = dbHelper.getLastUpdate()) != null) {
            stateText.setText("离线数据状态:已完成");
            messageSpannable = new SpannableString(
                    String.format(
                            "更新日期:%s\n平台基本信息进行修改后，请立即更新离线数据，" +
                                    "以防止数据差异造成的相关错误！", lastUpdate));

            progressBar.setProgress(tableNames.length);
            for (String tableName : tableNames) {
                tableAdapter.add(BillUtils.concatAll(tableName, "\tOK"));
            }
            dbHelper.close();
        } else {
            messageSpannable = new SpannableString(
                    "更新日期:\n平台基本信息进行修改后，请立即更新离线数据，" +
                            "以防止数据差异造成的相关错误！");
            stateText.setText("离线数据状态:未下载");
            for (String tableName : tableNames) {
                tableAdapter.add(BillUtils.concatAll(tableName, "\t未开始"));
            }
        }
        // Colors the warning red: the span runs from the first newline to the end, and both
        // messages contain a newline.
        messageSpannable.setSpan(new ForegroundColorSpan(Color.RED),
                messageSpannable.toString().indexOf('\n'),
                messageSpannable.toString().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        updateTimeText.setText(messageSpannable);
        tablesGrid.setAdapter(tableAdapter);
    }

    @Override
    public void onClick(View v) {
        // Download is refused in demo mode; otherwise the log box grows first, and the download
        // starts when that animation ends.
        switch (v.getId()) {
            case R.id.download:
                if (!BaseApplication.isDemo()) {
                    animateLogHeight(true);
                } else {
                    DialogUtils.showToast(getContext(), "请在正式账套里使用该功能");
                }
                break;
            case R.id.del:
                // On confirm, needs an existing file with a last-update time and no running
                // download, then drops all tables and refreshes the grid.
                DialogUtils.showConfirmDialog(getContext(),
                        "是否重置离线数据表?\n(不包含本地单据)",
                        (dialogInterface, i) -> {
                            OrderDbHelper dbHelper = null;

                            if (BaseApplication.getFile() != null
                                    && BaseApplication.getFile().exists()) {
                                dbHelper = new OrderDbHelper(requireContext(), BaseApplication.getFile());
                            }

                            if (dbHelper != null && dbHelper.getLastUpdate() != null) {
                                dbHelper.close();
                                // Button text other than 更新 means a download is running.
                                if (!"更新".equals(downloadButton.getText().toString())) {
                                    DialogUtils.showToast(getContext(), "更新完成后再重试");
                                } else {
                                    // On a false result no message is shown and the view stays as
                                    // it was.
                                    if (dbHelper.dropAllTables()) {
                                        DialogUtils.showToast(getContext(), "删除成功");
                                        refreshStatus();
                                    }
                                }
                            } else {
                                DialogUtils.showToast(getContext(), "你尚未下载离线数据!");
                            }
                        }, null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_offline_manage, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds the connection bound in onViewCreated.
        requireActivity().unbindService(serviceConnection);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 获取文本提示信息和两个按钮
        stateText = view.findViewById(R.id.offdata_state);
        updateTimeText = view.findViewById(R.id.updatetime);
        progressBar = view.findViewById(R.id.progressBar);
        logView = view.findViewById(R.id.scrollText);
        databaseNameText = view.findViewById(R.id.database_name); // 数据库名称
        tablesGrid = view.findViewById(R.id.tables_status);

        Button delBtn = view.findViewById(R.id.del);

        logView.setMovementMethod(ScrollingMovementMethod.getInstance());

        (downloadButton = view.findViewById(R.id.download)).setOnClickListener(this);
        delBtn.setOnClickListener(this);

        // 启动后台下载服务
        Intent downloadServiceIntent = new Intent(getActivity(), MyService.class);
        // BIND_AUTO_CREATE creates the service if needed; the download listener is attached only
        // once the connection arrives.
        requireActivity().bindService(downloadServiceIntent, serviceConnection, Service.BIND_AUTO_CREATE);

        // Grid items are plain strings made of a table name, a tab and a status.
        tableAdapter = new DataAdapter<String>(getActivity()) {
            @Override
            public void bindHolder(ViewHolder holder, int position) {
                TextView infoText = (TextView) holder.findView(R.id.text1);
                final String info = getItem(position);
                infoText.setText(info);
            }

            @Override
            public int getLayoutId() {
                return R.layout.smalltextitem;
            }
        };

        // Only the third value of each triple is used, as the display name.
        Deque<Triple<Integer, String, String>> tableList = CommonUtils.getTableInfoList();
        tableNames = new String[tableList.size()];
        int index = 0;

        for (Triple<Integer, String, String> tables : tableList) {
            tableNames[index] = tables.getThird();
            ++index;
        }

        // The bar's maximum is the table count, which matches the progress values from the
        // service.
        progressBar.setMax(tableNames.length);

        // Runs after tableNames is filled, because refreshStatus reads it.
        refreshStatus();
    }

    /**
     * 动画方式显示或隐藏底部日志框
     *
     * @param show 显示还是隐藏
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateLogHeight(final boolean show) {
        // Animates the log box from its current height to four lines when showing, or to one line
        // when hiding, over 500 ms; the update listener applies each value through setHeight.
        ObjectAnimator animator = null;

        if (show) {
            animator = ObjectAnimator.ofInt(logView, "height",
                    logView.getHeight(), logView.getLineHeight() * 4);
        } else {
            animator = ObjectAnimator.ofInt(logView, "height",
                    logView.getHeight(), logView.getLineHeight());
        }

        animator.setDuration(500).setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(valueAnimator -> {
            int value = (int) valueAnimator.getAnimatedValue();
            logView.setHeight(value);
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Showing is the prelude to a download, so toggleDownload runs only when the box
                // is fully open; hiding ends by scrolling the log two lines.
                if (show) {
                    toggleDownload();
                } else {
                    logView.scrollLines(2);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        animator.start();
    }
}
