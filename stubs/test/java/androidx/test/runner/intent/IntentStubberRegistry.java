/*
 * Stand-in for the androidx.test "monitor" library, which no reachable registry serves: just what
 * Robolectric calls while it sets up and runs a test.
 */
package androidx.test.runner.intent;

/**
 * No test stubs intents, so none is loaded and started activities are only recorded.
 */
public final class IntentStubberRegistry {

    private static IntentStubber stubber;

    public static boolean isLoaded() {
        return stubber != null;
    }

    public static IntentStubber getInstance() {
        return stubber;
    }
}
