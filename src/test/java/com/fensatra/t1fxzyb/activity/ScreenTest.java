package com.fensatra.t1fxzyb.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import erp.ErpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the screen tests: the ERP server stand-in on a free loopback port, the app's server
 * setting pointing at it, and the permissions granted as a user would.
 */
public abstract class ScreenTest {
    protected ErpServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putString("neturladd", address()).commit();
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(requested);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected String address() {
        return "127.0.0.1:" + server.port();
    }

    /** Runs the main looper until the condition holds (requests run on other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
