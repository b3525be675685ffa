/*
 * Shared helpers for the Robolectric tests. They build a started activity with chosen grants,
 * drain the main looper, record callback calls as strings, and answer a pending permission
 * request. The tests compare the recorded strings literally, so recorder's format is what every
 * assertion depends on. Code posted to the UI thread stays queued until idle or await runs it.
 */
package com.lorvimex.androidplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Does the host game's part in tests: the activity, the player's answers and the callbacks. */
public final class Host {
    private Host() {}

    /** A started activity whose player has granted these permissions. */
    public static Activity activity(String... granted) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Grants are set on the application, so every permission check the plugins make sees them.
        shadowOf(activity.getApplication()).grantPermissions(granted);
        return activity;
    }

    /** Runs what the calls posted to the UI thread. */
    public static void idle() {
        // Robolectric's paused main looper keeps posted Runnables queued until this call runs
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the UI thread until the condition holds, while worker threads run; 10 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of a 20 ms sleep give the 10 s cap. On timeout it returns without failing, so
        // the caller's assertion reports the problem.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // A final idle delivers anything posted between the last check and the return.
        idle();
    }

    /** A callback that notes each call as "Name(arg, ...)" in calls. */
    public static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Only the outer brackets are removed. So args (true) give "HandlePermission(true)",
            // two args give "a, b", and no args give "()".
            String list = args == null ? "" : Arrays.toString(args).replaceAll("^\\[|\\]$", "");
            calls.add(method.getName() + "(" + list + ")");
            // null suits the interfaces it records, whose methods all return void.
            return null;
        }));
    }

    /**
     * The player answers the pending permission request, one result per asked permission; no
     * results stand for a request that was cut off, which answers no names either.
     */
    public static String[] answerPermissions(Activity activity, int... results) {
        // With no pending request this is null, and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, results.length == 0 ? new String[0] : asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Routed back to the component that started the request, as a real permission dialog's
        // answer would be.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        // Runs the callbacks that the answer posts.
        idle();
        return asked;
    }
}
