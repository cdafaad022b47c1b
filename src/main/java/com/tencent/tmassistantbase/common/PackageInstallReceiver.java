/*
 * A broadcast receiver that forwards package-added broadcasts to an observer, with the package
 * name and the PACKAGE_ADDED code. Any other action, and any intent without data, is ignored.
 */
package com.tencent.tmassistantbase.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到安装应用的广播时，把包名交给观察者。
 */
public class PackageInstallReceiver extends BroadcastReceiver {

    public static final int PACKAGE_ADDED = 1;

    private final PackageInstallObserver observer;

    public PackageInstallReceiver(PackageInstallObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent data is a package URI, so the scheme-specific part of
        // "package:com.example.app" is "com.example.app".
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null) {
            observer.onPackageAction(intent.getData().getSchemeSpecificPart(), PACKAGE_ADDED);
        }
    }
}
