/*
 * Stand-in for the androidx.test "monitor" library, which no reachable registry serves: just what
 * Robolectric calls while it sets up and runs a test.
 */
package androidx.test.internal.runner.lifecycle;

import android.app.Application;

import androidx.test.runner.lifecycle.ApplicationLifecycleMonitor;
import androidx.test.runner.lifecycle.ApplicationStage;

/**
 * Tests register no application callbacks, so a signalled stage has no one to reach.
 */
public final class ApplicationLifecycleMonitorImpl implements ApplicationLifecycleMonitor {

    public void signalLifecycleChange(Application application, ApplicationStage stage) {
    }
}
