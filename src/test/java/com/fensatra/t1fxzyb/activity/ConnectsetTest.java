package com.fensatra.t1fxzyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fensatra.light.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Setting the server address from Login's server button. */
@RunWith(RobolectricTestRunner.class)
public class ConnectsetTest extends ScreenTest {

    private Connectset open(String host, String port) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.netset).performClick();
        Intent intent = nextStarted(login);
        assertEquals(Connectset.class.getName(), intent.getComponent().getClassName());
        Connectset screen = Robolectric.buildActivity(Connectset.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.address)).setText(host);
        ((EditText) screen.findViewById(R.id.portnum)).setText(port);
        return screen;
    }

    @Test
    public void checkedAddressIsSavedAndLoginReset() throws Exception {
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().clear().commit();
        Connectset screen = open("127.0.0.1", String.valueOf(server.port()));
        screen.findViewById(R.id.saveadd).performClick();
        waitFor(screen::isFinishing);
        assertEquals(address(), app.getSharedPreferences(app.getPackageName() + "_preferences", 0)
                .getString("neturladd", ""));
        assertEquals("已成功设置服务器地址", ShadowToast.getTextOfLatestToast());
        Intent back = nextStarted(screen);
        assertEquals(Login.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("reset", false));
    }

    @Test
    public void unreachableAddressShowsTheAppsErrorAndSavesNothing() throws Exception {
        Connectset screen = open("127.0.0.1", "1");
        screen.findViewById(R.id.saveadd).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("找不到网络，请检查网络设置后重试!", ShadowToast.getTextOfLatestToast());
        assertEquals(address(), app.getSharedPreferences(app.getPackageName() + "_preferences", 0)
                .getString("neturladd", ""));
    }

    @Test
    public void portOutOfRangeIsRefused() {
        Connectset screen = open("127.0.0.1", "70000");
        screen.findViewById(R.id.saveadd).performClick();
        assertEquals("端口号超出范围1000-65535！", ShadowToast.getTextOfLatestToast());
    }
}
