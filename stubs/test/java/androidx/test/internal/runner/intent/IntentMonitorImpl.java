/*
 * Stand-in for the androidx.test "monitor" library, which no reachable registry serves: just what
 * Robolectric calls while it sets up and runs a test.
 */
package androidx.test.internal.runner.intent;

import android.content.Intent;

import androidx.test.runner.intent.IntentMonitor;

/**
 * Tests register no intent callbacks, so a signalled intent has no one to reach.
 */
public final class IntentMonitorImpl implements IntentMonitor {

    public void signalIntent(Intent intent) {
    }
}
