/*
 * Drives the login flow through Robolectric activities. InitLogin hands off to Login, a book is
 * picked from a dialog, and the user name and password are typed before the login button is
 * clicked. The tests then check toasts, default preferences, the session values read through
 * BaseApplication's static getters, and whether another screen was started. chooseBook must run
 * before login, because a click without a book stops at the first field check. Server answers
 * arrive later, so the inherited waitFor polls for dialogs, toasts and started intents instead of
 * reading them at once.
 */
package com.fensatra.t1fxzyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fensatra.light.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starting the app, choosing an account book and logging in, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ScreenTest {

    @Test
    public void startReachesLoginWithItsFields() throws Exception {
        // InitLogin starts Login only after its own set-up, so the next started intent is polled.
        // The one-slot array lets the lambda hand the intent out, since a lambda can only capture
        // effectively final locals.
        InitLogin init = Robolectric.buildActivity(InitLogin.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(init)) != null);
        assertEquals(Login.class.getName(), next[0].getComponent().getClassName());
        // Login is built from the captured intent, so it gets whatever extras the start screen put
        // in it.
        Login login = Robolectric.buildActivity(Login.class, next[0]).setup().get();
        for (int id : new int[]{R.id.ztname, R.id.username, R.id.password, R.id.login, R.id.netset, R.id.demo})
            assertNotNull(login.findViewById(id));
        assertEquals(BaseApplication.getBaseHttp(), "http://" + address());
    }

    private Login openLogin() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    /** Taps the book field and picks the first book the stand-in offers. */
    private void chooseBook(Login login) throws Exception {
        login.findViewById(R.id.ztname).performClick();
        // The picker only appears once the book list has come back, so the test waits for an
        // AlertDialog before casting and reading it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView books = picker.getListView();
        // Only books with isBS 21 and no password are listed.
        assertEquals(1, books.getCount());
        assertEquals("星河商贸（演示帐套）", books.getItemAtPosition(0));
        // Clicking the item only selects it. The positive button applies the choice, and waiting
        // for the dialog to close makes sure the field below has been written.
        books.performItemClick(null, 0, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
        assertEquals("星河商贸（演示帐套）", ((EditText) login.findViewById(R.id.ztname)).getText().toString());
    }

    private void login(Login login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The toast is reset first, so the wait below ends on the toast this click produces and
        // not on one left from an earlier step.
        ShadowToast.reset();
        login.findViewById(R.id.login).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void refusedLicenceKeepsTheUserOnLogin() throws Exception {
        Login login = openLogin();
        chooseBook(login);
        // The remember checkbox is ticked, so that the stored "remamber" flag and user name can be
        // asserted below.
        login.findViewById(R.id.checkBox).performClick();
        login(login, "admin", "123");
        // Call 71 accepted the password (the user is remembered); the platform login was refused.
        android.content.SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + "_preferences", 0);
        assertTrue(prefs.getBoolean("remamber", false));
        assertEquals("admin", prefs.getString("username", ""));
        assertEquals("查找平台账套授权失败", ShadowToast.getTextOfLatestToast());
        // The book name and user id stay set even though the licence step failed, while the
        // activity stays open.
        assertEquals("DBCX_162001", BaseApplication.getBookName());
        assertEquals(1, BaseApplication.getUserID());
        assertFalse(login.isFinishing());
        // A null result means Login started no other activity.
        assertEquals(null, nextStarted(login));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Login login = openLogin();
        chooseBook(login);
        login(login, "admin", "000");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(login));
    }

    @Test
    public void demoButtonOpensTheMainScreenWithTheDemoSession() throws Exception {
        // The "demoaddress" setting points the demo server at the stand-in.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putString("demoaddress", address()).commit();
        Login login = openLogin();
        login.findViewById(R.id.demo).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(login)) != null);
        assertEquals(NewMainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(BaseApplication.isDemo());
        assertEquals("119", BaseApplication.getUID());
        assertEquals("DBCX_162001", BaseApplication.getBookName());
        assertEquals("http://" + address(), BaseApplication.getBaseHttp());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
        // No waiting is needed here, because each refusal toast comes straight from the click. The
        // order shows the checks run book first, then user name, then password.
        Login login = openLogin();
        login.findViewById(R.id.login).performClick();
        assertEquals("请选择账套信息", ShadowToast.getTextOfLatestToast());
        chooseBook(login);
        login.findViewById(R.id.login).performClick();
        assertEquals("用户名不能够为空", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.username)).setText("admin");
        login.findViewById(R.id.login).performClick();
        assertEquals("密码不能够为空", ShadowToast.getTextOfLatestToast());
    }
}
