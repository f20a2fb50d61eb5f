package com.fensatra.breath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.Gson;
import entry.User;

import erp.ErpServer;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The platform (licence) login that Login runs after call 71: the stand-in licence server refuses
 * it, so the login ends with the app's own refusal message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LicenceStepTest {
    private ErpServer server;

    @Before
    public void startServer() {
        server = ErpServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void refusedLicenceEndsTheLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // What Connectset and a login through call 71 leave in the preferences.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
        prefs.edit()
                .putString("neturladd", "127.0.0.1:" + server.port())
                .putString("Ztname", "DBCX_162001")
                .putString("username", "admin")
                .putString("user", new Gson().toJson(new User(1, "张经理", 1, 1, false, "总部", false, 1, "销售部", false)))
                .commit();

        Observable<Boolean> login = new BreathManager().serverLogin(context, "123");
        TestObserver<Boolean> result = login.test();
        for (int i = 0; i < 100 && result.errorCount() == 0 && result.valueCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        result.assertNoValues();
        assertEquals(1, result.errorCount());
        Throwable error = result.errors().get(0);
        assertTrue(error instanceof IllegalStateException);
        assertEquals("查找平台账套授权失败", error.getMessage());
        // The token was refused too, so none is kept.
        assertTrue(prefs.getString("token", "").isEmpty());
    }
}
