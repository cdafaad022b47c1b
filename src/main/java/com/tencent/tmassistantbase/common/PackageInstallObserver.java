/*
 * Receives a package name together with an action code when a package event happens.
 */
package com.tencent.tmassistantbase.common;

public interface PackageInstallObserver {

    void onPackageAction(String pkgName, int packageAction);
}
