/*
 * Stand-in for the androidx.test "monitor" library, which no reachable registry serves: just what
 * Robolectric calls while it sets up and runs a test.
 */
package androidx.test.runner.intent;

public final class IntentMonitorRegistry {

    private static IntentMonitor monitor;

    public static void registerInstance(IntentMonitor monitor) {
        IntentMonitorRegistry.monitor = monitor;
    }
}
