package stubs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as its host would. The stand-ins come up on loopback, the phone (PhoneApp)
 * has its ANDROID_ID, InitActivity is launched from the launcher intent under Robolectric, every
 * activity it starts is followed, and what the screen shows is printed once the looper settles.
 * Its static methods drive the screens for the tests too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApp.class)
public class Host {
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Stubs stubs = Stubs.start();
        try {
            launch();
            settle(4000);
            System.out.println(screen());
        } finally {
            close();
            stubs.stop();
        }
    }

    /** Launches the app from its launcher intent, as the home screen does, the user having allowed its permissions. */
    public static Activity launch() {
        stack.clear();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the activity an intent names, in front of the current one. */
    public static Activity start(Intent intent) {
        if (top() != null) {
            // Here the activity in front is paused and stopped before the new one is set up;
            // Android stops it only after the new one has resumed.
            stack.get(stack.size() - 1).pause().stop();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // Intent flags are not read, so every start adds an activity, where Android may reuse
            // or clear ones already open.
            stack.add(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes every activity still open: the one in front is resumed, those behind it are stopped. */
    public static void close() {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).destroy();
        }
    }

    /** The activity in front, or null when the app has closed. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper, its clock going with real time, follows started and finished activities, until the condition holds or the time is up. */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets the app run for the given time. */
    public static void settle(long millis) {
        waitUntil(() -> false, millis);
    }

    private static void follow() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent naming no component is dropped, where Android would resolve it to a
            // matching activity.
            if (next.getComponent() != null) {
                start(next);
            }
        }
        // Those behind the one in front were stopped when it started; the finished ones go.
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
            }
        }
        while (!stack.isEmpty() && top().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty() && !top().isFinishing()) {
                stack.get(stack.size() - 1).restart().resume();
            }
        }
    }

    /** The open dialog shown last, or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The visible texts under a view, in tree order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** What the screen shows: the activity, its visible texts and the open dialog's. */
    public static String screen() {
        Activity top = top();
        StringBuilder out = new StringBuilder("activity: ")
                .append(top == null ? "(closed)" : top.getClass().getSimpleName() + "\ntexts: " + texts(top.getWindow().getDecorView()));
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("\ndialog: ").append(texts(dialog.getWindow().getDecorView()));
        }
        return out.toString();
    }
}
