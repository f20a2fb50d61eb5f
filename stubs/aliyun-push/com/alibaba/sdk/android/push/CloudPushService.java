// Stand-in for the Aliyun EMAS push SDK (com.alibaba.sdk.android.push): the push service handle
// returned by PushServiceFactory. It only hands out this install's device ids; there is no push
// channel in this build.
package com.alibaba.sdk.android.push;

public interface CloudPushService {
    /** The push device id of this install (32 hex digits). */
    String getDeviceId();

    /** The analytics (UT) device id of this install (24 characters). */
    String getUTDeviceId();
}
