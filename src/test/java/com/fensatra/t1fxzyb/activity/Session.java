package com.fensatra.t1fxzyb.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import api.ParamsRequestBody;
import entry.SqlDataResponse;
import entry.User;
import utils.ConfigLoader;
import utils.DataProviderFactory;

/**
 * The state a finished login leaves, set as Login.doLogin sets it but without the licence step
 * (which the stand-in refuses): call 71 with the user and password, the session values in
 * BaseApplication, the user saved to the preferences, and the module rights of call 85. Then the
 * main screen that the login opens.
 */
final class Session {
    static final String BOOK = "DBCX_162001";

    private Session() {
    }

    /** Logs the user in against the stand-in at address and returns the module rights. */
    static Map<String, Boolean> login(Context context, String address, String user, String password)
            throws InterruptedException {
        // A new session: logging out clears the loaded rights.
        ConfigLoader.clearCache();
        BaseApplication.setDemoMode(false);
        BaseApplication.setBaseHttp(address);
        BaseApplication.setBookName(BOOK);
        // Login takes the stored session key or the auth code; the stand-in accepts any.
        BaseApplication.setUID("test");
        SqlDataResponse[] answer = new SqlDataResponse[1];
        DataProviderFactory.createDataProvider(context, 0).querySqlDataWithParams(
                BaseApplication.getUID() + "/" + BOOK, 71, new ParamsRequestBody(user, password, "162001"))
                .subscribe(response -> answer[0] = response);
        ScreenTest.waitFor(() -> answer[0] != null);
        Map<String, String> row = answer[0].toMapList().get(0);
        assertEquals("登录成功", row.get("登录信息"));
        User logged = new User(row);
        BaseApplication.setUser(logged);
        logged.saveToPreference(context);
        Map<String, Boolean>[] rights = new Map[1];
        new ConfigLoader(context, "model").load(permissions -> rights[0] = permissions);
        ScreenTest.waitFor(() -> rights[0] != null);
        return rights[0];
    }

    /** Opens the main screen and runs the looper until its loads (85, 104, 103) are done. */
    static ActivityController<NewMainActivity> openMain() throws InterruptedException {
        // The offline file name (call 103) is the last load; none is known before it.
        BaseApplication.setFile(null);
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        ScreenTest.waitFor(() -> BaseApplication.getFile() != null);
        return main;
    }
}
