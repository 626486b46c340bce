/*
 * Builds the manifest's launcher activity through its full lifecycle and replays the calls file
 * against it. It runs the main looper after each line, so dialogs, SDK lines and Unity messages
 * print in call order next to the echoed input.
 */
package selrotix.com.qiniusdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;

/**
 * Does Unity's part: launches the app by its launch intent, then calls the activity's public methods
 * by name, a line each of the file named by -Dcalls (method and string arguments separated by tabs).
 * A line "press<TAB>confirm" or "press<TAB>cancel" answers the exit dialog. Not part of the test run:
 * mvn test -Dtest=UnityExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() throws Exception {
        // Streams the SDK and UnityPlayer log lines to stdout, interleaved with the "> " echo of
        // each input line.
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the next line then throws NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Installed before the loop, so a confirmed exit jumps to the catch below and skips the
        // remaining lines.
        trapExit();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                if (line.isEmpty()) continue;
                System.out.println("> " + line);
                // The -1 limit keeps trailing empty fields, so "initU3dParams\tApp\t" gives the
                // arguments ["App", ""] rather than just ["App"].
                String[] call = line.split("\t", -1);
                String[] args = Arrays.copyOfRange(call, 1, call.length);
                // Any word other than "confirm" clicks the negative button. performClick does not
                // wrap exceptions, so the SecurityException from an exit reaches the catch below
                // directly.
                if (call[0].equals("press")) {
                    ShadowAlertDialog.getLatestAlertDialog().getButton("confirm".equals(args[0])
                            ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                } else {
                    // getMethod needs a public method, declared or inherited, with exactly as many
                    // String parameters as there are arguments. Otherwise NoSuchMethodException
                    // ends the run.
                    Class<?>[] types = new Class<?>[args.length];
                    Arrays.fill(types, String.class);
                    main.getMethod(call[0], types).invoke(activity, (Object[]) args);
                }
                // Lets work the call posted to the main thread run before the next line is read,
                // keeping the output in step with the input.
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (SecurityException e) {
            System.out.println("process ended: " + e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Turns System.exit into a SecurityException, as the process would end there. */
    static void trapExit() {
        // checkPermission is left empty, so every other permission is granted, including the later
        // setSecurityManager(null) that removes this manager; only checkExit refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            // This message text, for example "System.exit(0)", is what QiNiuActivityTest asserts.
            @Override public void checkExit(int status) { throw new SecurityException("System.exit(" + status + ")"); }
        });
    }
}
