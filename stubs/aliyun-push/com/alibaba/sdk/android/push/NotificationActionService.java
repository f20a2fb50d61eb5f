// Stand-in for the Aliyun EMAS push SDK's handling of a tapped or dismissed notification. The app's
// notifications carry service intents with the actions <package>.provider.click and
// <package>.provider.delete and the CPushMessage in the extra "message" (the manifest declares this
// service for both); as the SDK does, they reach the app's MessageReceiver as "opened" (title, the
// content as summary) and "removed" (the message id), sent to the app's own receivers.
package com.alibaba.sdk.android.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.sdk.android.push.notification.CPushMessage;

public class NotificationActionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CPushMessage message = intent == null ? null : intent.getParcelableExtra(MessageReceiver.EXTRA_MESSAGE);
        if (message != null) {
            boolean removed = String.valueOf(intent.getAction()).endsWith(".delete");
            sendBroadcast(new Intent(removed ? MessageReceiver.ACTION_NOTIFICATION_REMOVED : MessageReceiver.ACTION_NOTIFICATION_OPENED)
                    .setPackage(getPackageName())
                    .putExtra(MessageReceiver.EXTRA_MESSAGE_ID, message.getMessageId())
                    .putExtra(MessageReceiver.EXTRA_TITLE, message.getTitle())
                    .putExtra(MessageReceiver.EXTRA_SUMMARY, message.getContent()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
