/*
 * Splash step before login: unless AppConfig.demoMode is set, it loads
 * com.fensatra.breath.BreathManager by name and calls its cancelAll(Context), then two seconds
 * later opens Login and finishes.
 */
package com.fensatra.t1fxzyb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fensatra.light.R;
import com.fensatra.goods.AppConfig;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class InitLogin extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消呼吸服务
        if (!AppConfig.demoMode) {
            // Reflection avoids a compile-time reference to BreathManager; any failure, including
            // the class not being found, is only printed so startup goes on.
            try {
                Object manager = Class.forName("com.fensatra.breath.BreathManager").newInstance();
                Method cancelAll = manager.getClass().getDeclaredMethod("cancelAll", Context.class);
                cancelAll.setAccessible(true);
                cancelAll.invoke(manager, this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        final Intent intent = new Intent(this, Login.class);
        // Success and error both open Login and finish, so this screen is left either way.
        wrapDisposable(Observable.just(0).delay(2L, TimeUnit.SECONDS)
                .subscribe((Consumer<Integer>) integer -> {
                    startActivity(intent);
                    finish();
                }, (Consumer<Throwable>) throwable -> {
                    startActivity(intent);
                    finish();
                }));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_init_login);
    }

    @Override
    protected void initViews() {

    }

    
}
