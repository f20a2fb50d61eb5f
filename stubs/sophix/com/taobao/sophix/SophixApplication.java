// Stand-in for the Aliyun Sophix hot-fix SDK (com.taobao.sophix): the Application class named in
// the manifest. It finds the real Application class through the @SophixEntry annotation on a
// nested class of its subclass, creates that application, attaches it to this application's base
// context and forwards the application callbacks (onCreate, onConfigurationChanged, onLowMemory,
// onTrimMemory, onTerminate) to it, so the real application's onCreate sets up its state as usual.
// Unlike the vendor SDK it does not replace itself in the framework's records, so
// Context.getApplicationContext() and Activity.getApplication() still return this object.
package com.taobao.sophix;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SophixApplication extends Application {
    private static final String TAG = "SophixApplication";

    private Application realApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        Class<? extends Application> entry = findEntryClass();
        if (entry == null) {
            Log.w(TAG, "no @SophixEntry class found on " + getClass().getName());
            return;
        }
        if (entry.isInstance(this)) {
            // The entry is this application itself; there is nothing to hand on to.
            return;
        }
        Application app = newApplication(entry);
        attachApplication(app, getBaseContext());
        realApplication = app;
        app.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (realApplication != null) {
            realApplication.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (realApplication != null) {
            realApplication.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (realApplication != null) {
            realApplication.onTrimMemory(level);
        }
    }

    @Override
    public void onTerminate() {
        if (realApplication != null) {
            realApplication.onTerminate();
        }
        super.onTerminate();
    }

    /**
     * Looks for @SophixEntry on the class itself and on the nested classes of the class and its
     * superclasses up to this one.
     */
    private Class<? extends Application> findEntryClass() {
        for (Class<?> c = getClass(); c != null && c != SophixApplication.class; c = c.getSuperclass()) {
            SophixEntry own = c.getAnnotation(SophixEntry.class);
            if (own != null) {
                return own.value();
            }
            Class<?>[] nested;
            try {
                nested = c.getDeclaredClasses();
            } catch (Throwable t) {
                Log.w(TAG, "cannot list nested classes of " + c.getName(), t);
                continue;
            }
            for (Class<?> n : nested) {
                SophixEntry entry = n.getAnnotation(SophixEntry.class);
                if (entry != null) {
                    return entry.value();
                }
            }
        }
        return null;
    }

    private static Application newApplication(Class<? extends Application> type) {
        try {
            Constructor<? extends Application> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("constructor of " + type.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }

    /**
     * Attaches the application to the context. Application.attach(Context) is hidden but also
     * records the package in the application, so it is tried first; ContextWrapper's
     * attachBaseContext is the fallback.
     */
    private static void attachApplication(Application app, Context base) {
        try {
            Method attach = Application.class.getDeclaredMethod("attach", Context.class);
            attach.setAccessible(true);
            attach.invoke(app, base);
            return;
        } catch (InvocationTargetException e) {
            // attach ran and failed; only retry if the base context was not set.
            Log.w(TAG, "Application.attach failed", e.getCause());
            if (app.getBaseContext() != null) {
                return;
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "Application.attach not usable, falling back to attachBaseContext", e);
        }
        try {
            Method attachBase = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachBase.setAccessible(true);
            attachBase.invoke(app, base);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("attachBaseContext of " + app.getClass().getName() + " failed",
                    e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot attach " + app.getClass().getName(), e);
        }
    }
}
