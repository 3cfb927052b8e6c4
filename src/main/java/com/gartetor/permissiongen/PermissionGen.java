/*
 * Builder for one runtime-permission request: with, then addRequestCode and permissions, then
 * request. request keeps the permissions not yet granted; if none remain it calls the success
 * method at once, otherwise it asks the system, and the activity must pass the result on to the
 * static onRequestPermissionsResult, which picks success or fail. Both paths end in invoke, which
 * finds the annotated method by request code.
 */
package com.gartetor.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and answers through the activity's methods annotated with
 * PermissionSuccess or PermissionFail for the request code, private ones included. Permissions
 * already held answer at once; the others are asked for, and the activity hands the result to
 * onRequestPermissionsResult.
 */
public class PermissionGen {
    private final Activity activity;
    /**
     * Stays 0 unless addRequestCode is called; it must equal the requestCode of the annotations to
     * be answered.
     */
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        List<String> denied = new ArrayList<>();
        // Below Android M no permission is checked, so the list stays empty and success is
        // reported at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            invoke(activity, PermissionSuccess.class, requestCode);
        } else {
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // An empty result is a request that was cancelled.
        if (grantResults.length == 0) {
            invoke(activity, PermissionFail.class, requestCode);
            return;
        }
        // One denied permission is enough: results {GRANTED, DENIED} call the PermissionFail
        // method once.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                invoke(activity, PermissionFail.class, requestCode);
                return;
            }
        }
        invoke(activity, PermissionSuccess.class, requestCode);
    }

    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        // getDeclaredMethods sees only methods declared on the activity's own class, not inherited
        // ones; the first match is called with no arguments and the search stops, and with no
        // match nothing is called.
        for (Method method : target.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(type);
            // code is -1 for methods without the annotation; the null check below keeps them from
            // matching request code -1.
            int code = annotation instanceof PermissionSuccess ? ((PermissionSuccess) annotation).requestCode()
                    : annotation instanceof PermissionFail ? ((PermissionFail) annotation).requestCode() : -1;
            if (annotation != null && code == requestCode) {
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }
}
