package com.fensatra.t1fxzyb.activity;

import android.app.Application;

import java.io.File;
import java.util.Date;

import api.ApiClient;
import entry.User;
import utils.BillUtils;
import utils.PreferenceHelper;

/**
 * The real application (SophixStubApplication hands on to it). It holds the session that a login
 * leaves: server address, account book, uid, user, server date and the offline/demo flags.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private static String baseHttp = "";
    private static String uid = "";
    private static String bookName = "";
    private static User user;
    private static File file;
    private static Date serverDate;
    private static boolean offMode;
    private static boolean demo;
    /**
     * The logged-in user's id, the same value getUserID returns.
     */
    public static int UserID;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Takes "host:port" (as Connectset saves it) and points the request client at it. An empty
     * address leaves the client as it was.
     */
    public static void setBaseHttp(String address) {
        address = BillUtils.toStringOrEmpty(address).trim();
        String previous = baseHttp;
        baseHttp = address.isEmpty() || address.startsWith("http") ? address : "http://" + address;
        if (!baseHttp.isEmpty()) {
            try {
                ApiClient.INSTANCE.setBaseUrl(baseHttp + "/");
            } catch (RuntimeException e) {
                baseHttp = previous;
                e.printStackTrace();
            }
        }
    }

    /**
     * "http://host:port", without a trailing slash.
     */
    public static String getBaseHttp() {
        return baseHttp;
    }

    public static String getUID() {
        return uid;
    }

    public static void setUID(String value) {
        uid = value;
    }

    public static String getBookName() {
        return bookName;
    }

    public static void setBookName(String value) {
        bookName = value;
    }

    public static void setUser(User value) {
        user = value;
        UserID = value == null ? 0 : value.getId();
    }

    public static User getUser_2() {
        return user;
    }

    public static int getUserID() {
        return UserID;
    }

    /**
     * The employee id of the logged-in user.
     */
    public static int getID() {
        return user == null ? 0 : user.getEmpId();
    }

    public static String getEmpName() {
        return user == null ? "" : user.getEmpName();
    }

    /**
     * The name typed at login, which Login keeps in the app preferences.
     */
    public static String getUsername() {
        return instance == null ? "" : PreferenceHelper.getAppValue(instance, "username", "");
    }

    public static boolean isBranchSupport() {
        return user != null && user.getBranchSupport();
    }

    public static File getFile() {
        return file;
    }

    public static void setFile(File value) {
        file = value;
    }

    /**
     * The date the server reported (call 86), or now until one has been read.
     */
    public static Date getServerDate() {
        return serverDate == null ? new Date() : serverDate;
    }

    public static void setDate(Date date) {
        serverDate = date;
    }

    public static boolean isOffMode() {
        return offMode;
    }

    public static void setOffline_mode(boolean value) {
        offMode = value;
    }

    public static boolean isDemo() {
        return demo;
    }

    public static void setDemoMode(boolean value) {
        demo = value;
    }
}
