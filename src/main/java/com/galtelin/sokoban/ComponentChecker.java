/*
 * Three static probes that each answer true or false: whether the package manager knows a service
 * component, whether the caller or this app holds a permission, and whether a class loads by name.
 * Each one turns the lookup exception into false.
 */
package com.galtelin.sokoban;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ComponentChecker {
    public static boolean isServiceAvailable(Context context, ComponentName component) {
        try {
            context.getPackageManager().getServiceInfo(component, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
