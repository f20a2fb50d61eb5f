// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2): reports runtime permission
// state as an RxJava 2 Observable. On each subscription, requestEachCombined checks every requested
// permission with ContextCompat.checkSelfPermission and emits one Permission for them all: their
// names, granted when all are, and a rationale to show when any has one.
// If some are not granted it asks the system for them once (ActivityCompat.requestPermissions);
// the user's answer is not awaited, so a later call sees it.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RxPermissions {
    private static final int REQUEST_CODE = 0x2b57;

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        this.activity = activity;
    }

    public Observable<Permission> requestEachCombined(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("requestEachCombined needs at least one permission");
        }
        final String[] requested = permissions.clone();
        return Observable.defer(() -> {
            List<String> names = new ArrayList<>();
            boolean granted = true;
            boolean rationale = false;
            for (Permission p : check(requested)) {
                names.add(p.name);
                granted &= p.granted;
                rationale |= p.shouldShowRequestPermissionRationale;
            }
            return Observable.just(new Permission(String.join(", ", names), granted, rationale));
        });
    }

    private List<Permission> check(String[] permissions) {
        List<Permission> result = new ArrayList<>(permissions.length);
        Set<String> missing = new LinkedHashSet<>();
        for (String name : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, name)
                    == PackageManager.PERMISSION_GRANTED;
            boolean rationale = !granted
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, name);
            if (!granted) {
                missing.add(name);
            }
            result.add(new Permission(name, granted, rationale));
        }
        if (!missing.isEmpty()) {
            askSystem(missing.toArray(new String[0]));
        }
        return result;
    }

    private void askSystem(final String[] names) {
        Runnable ask = () -> {
            if (!activity.isFinishing()) {
                ActivityCompat.requestPermissions(activity, names, REQUEST_CODE);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ask.run();
        } else {
            new Handler(Looper.getMainLooper()).post(ask);
        }
    }
}
