/*
 * Receives callbacks from the Alibaba push SDK, and every callback except onMessage only writes a
 * log line. onMessage treats content shaped like a JSON object as a PatchInfo hotfix descriptor
 * and hands it to applyPatch. Any other content is shown as a local notification with click and
 * delete PendingIntents. When checkMd5 is set, applyPatch first checks the installed APK's MD5. It
 * then downloads the patch on an IO thread, verifies the patch MD5 and passes the file path to the
 * Sophix manager. A result code of 12 posts a notification through showNotification, and codes 12
 * or 1 store the patch timestamp and MD5 in app preferences.
 */
package com.fensatra.t1fxzyb.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.taobao.sophix.SophixManager;
import com.fensatra.light.R;

import api.ApiClient;

import entry.PatchInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import kotlin.io.ByteStreamsKt;

import utils.CommonUtils;
import utils.PreferenceHelper;

public class MessageReceiver extends com.alibaba.sdk.android.push.MessageReceiver {

    @Override
    public void onNotification(Context context, String title, String summary,
                               Map<String, String> extraMap) {
        Log.i("MyMessageReceiver", "Receive notification, title: " + title + ", summary: " + summary
                + ", extraMap: " + extraMap);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        Log.i("MyMessageReceiver",
                "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: "
                        + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());

        // Null content is dropped after logging, so neither the patch path nor the notification
        // path runs.
        String content = cPushMessage.getContent();
        if (content == null) {
            return;
        }

        // Only text that begins with { and ends with } is tried as a PatchInfo. A successful parse
        // returns early, so a parsed patch message never produces a notification. If Gson throws
        // JsonSyntaxException, the empty catch lets control fall through and the same text is
        // shown as an ordinary notification. For example, plain text such as hello goes straight
        // to the notification.
        if (content.startsWith("{") && content.endsWith("}")) {
            try {
                PatchInfo patchInfo = new Gson().fromJson(cPushMessage.getContent(), PatchInfo.class);
                applyPatch(context, patchInfo);
                return;
            } catch (JsonSyntaxException e) {
            }
        }
        // Both intents carry the whole message as the "message" extra. Their request codes differ
        // (1 and 2), so the click and delete PendingIntents do not replace each other.
        PendingIntent clickIntent = createClickIntent(context, cPushMessage);
        PendingIntent deleteIntent = createDeleteIntent(context, cPushMessage);

        showNotification(context, cPushMessage.getTitle(), cPushMessage.getContent(), clickIntent, deleteIntent);
    }

    /**
     * 处理通知取消
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.i("MyMessageReceiver", "onNotificationRemoved");
    }

    /**
     * 处理点击推送消息
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.i("MyMessageReceiver", "onNotificationOpened, title: " + title + ", summary: " + summary
                + ", extraMap:" + extraMap);
    }

    /**
     * 处理点击推送消息例外情况
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary,
                                                     String extraMap) {
        Log.i("MyMessageReceiver", "onNotificationClickedWithNoAction, title: " + title + ", summary: "
                + summary + ", extraMap:" + extraMap);
    }

    /**
     * 应用处于前台时通知到达回调。
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.i("MyMessageReceiver", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary
                + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity
                + ", openUrl:" + openUrl);
    }

    /**
     * 以通知形式展示消息
     */
    public void showNotification(Context context, String title, String content, PendingIntent clickIntent, PendingIntent deleteIntent) {
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // The fixed ID 2 means each new notification replaces the one already shown instead of
            // stacking.
            final int notifyID = 2;

            // 通知渠道的id
            String id = "2";
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, id);
            // 设置通知的标题
            mBuilder.setContentTitle(title);
            // 设置通知的内容
            mBuilder.setContentText(content);
            // 设置通知小ICON
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            // 2 is NotificationCompat.PRIORITY_MAX, and setDefaults(0) turns off the default
            // sound, vibration and lights.
            mBuilder.setPriority(2);
            mBuilder.setDefaults(0);

            Notification notification = mBuilder.build();
            // The intents are set on the built Notification. When null is passed, as on the
            // patch-success path, the notification has no click or delete action.
            notification.contentIntent = clickIntent;
            notification.deleteIntent = deleteIntent;
            mNotificationManager.notify(notifyID, notification);
        }
    }


    /**
     * Builds a service PendingIntent from an Intent that has only an action, fired when the
     * notification is dismissed. With request code 2 and FLAG_UPDATE_CURRENT, a later message
     * replaces the extras of an existing delete PendingIntent.
     */
    public PendingIntent createDeleteIntent(Context context, CPushMessage msg) {
        Intent intent = new Intent();
        intent.setAction("com.fensatra.light.provider.delete");
        intent.putExtra("message", msg);
        PendingIntent pendingIntent = PendingIntent.getService(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Counterpart of createDeleteIntent for taps. Request code 1 keeps it distinct from the delete
     * intent, and FLAG_UPDATE_CURRENT refreshes its "message" extra with the newest message.
     */
    public PendingIntent createClickIntent(Context context, CPushMessage msg) {
        Intent intent = new Intent();
        intent.setAction("com.fensatra.light.provider.click");
        intent.putExtra("message", msg);
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * 处理热修复信息
     */
    private void applyPatch(Context context, PatchInfo patchInfo) {
        // Because of subscribeOn, the map step runs on Schedulers.io(), so the disk reads and the
        // blocking OkHttp execute() stay off the main thread. Any exception thrown inside the step
        // skips the success consumer and reaches the Throwable consumer, which only prints the
        // stack trace.
        Observable.just(patchInfo).map((io.reactivex.functions.Function<PatchInfo, File>) info -> {
            //检查原文件是否存在，是否需补丁验证
            File baseApkFile = new File(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir);
            // The base APK is checked only when checkMd5 is true: the installed APK file must
            // exist and its MD5 must equal apkMd5. Both sides are lower-cased, so the case of the
            // hex digits does not matter.
            if (info.getCheckMd5() && (!baseApkFile.exists()
                    || !CommonUtils.md5Hex(new FileInputStream(baseApkFile)).toLowerCase(Locale.CHINA).equals(info.getApkMd5().toLowerCase(Locale.CHINA)))) {
                throw new IllegalArgumentException("原始文件APK校验失败，补丁");
            }

            OkHttpClient client = ApiClient.client;
            Request.Builder builder = new Request.Builder();
            builder.url(info.getUrl());
            // execute() blocks this IO thread until the response arrives. A null body skips
            // straight to the failure exception at the end of the step.
            ResponseBody body = client.newCall(builder.build()).execute().body();
            if (body != null) {
                // The patch is always written under the same name in the external cache directory,
                // so each download overwrites the previous file.
                File patchFile = new File(context.getExternalCacheDir(), "sophix-patch" + ".jar");
                // try-with-resources closes both the response body and the output stream before
                // the file is hashed, so the MD5 check reads the fully written file.
                try (ResponseBody responseBody = body; FileOutputStream outStream = new FileOutputStream(patchFile)) {
                    InputStream inputStream = responseBody.byteStream();
                    ByteStreamsKt.copyTo(inputStream, outStream, 2048);
                    outStream.flush();
                }
                //下载完毕，进行补丁文件验证
                if (CommonUtils.md5Hex(new FileInputStream(patchFile)).toLowerCase(Locale.CHINA).equals(info.getPatchMd5().toLowerCase(Locale.CHINA))) {
                    return patchFile;
                }
            }
            throw new IllegalArgumentException("下载更新补丁文件失败");
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((io.reactivex.functions.Consumer<File>) f -> {
            //应用补丁
            ((com.taobao.sophix.a.e) SophixManager.getInstance()).a(f.getAbsolutePath(), (mode, code, info, handlePatchVersion) -> {
                // Code 12 is the result logged here as preload success. The notification is posted
                // on the main thread through a one-item Observable, because this callback does not
                // choose its own thread.
                if (code == 12) {
                    Log.i("com.fensatra.light.message", "sophix preload patch success. restart app to make effect.");
                    // 预加载成功，提示重启应用
                    Observable.just(code).observeOn(AndroidSchedulers.mainThread()).subscribe((io.reactivex.functions.Consumer<Integer>) integer -> {
                        showNotification(context, "进销存助手", "补丁升级成功,重启应用后生效", null, null);
                    }).isDisposed();
                }
                //记录补丁信息
                if (code == 12 || code == 1) {
                    // For code 12 or 1, the timestamp and patch MD5 of the pushed PatchInfo are
                    // stored under "patchTime" and "patchMd5". Other codes leave preferences
                    // untouched.
                    PreferenceHelper.putAppValue(context, "patchTime", patchInfo.getTimeStamp());
                    PreferenceHelper.putAppValue(context, "patchMd5", patchInfo.getPatchMd5());
                }
            });
        }, (io.reactivex.functions.Consumer<Throwable>) Throwable::printStackTrace).isDisposed();
    }

}
