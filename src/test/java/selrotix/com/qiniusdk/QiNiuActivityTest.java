/*
 * Robolectric tests that call QiNiuActivity's public methods, the ones Unity calls, and check two
 * logs: the MCApi tag records what reached the SDK and the UnityPlayer tag records each message
 * sent back to Unity. Before every test, start() puts a fresh MCApi into the factory, builds a
 * resumed activity and clears the log. Every read of a log first runs the main looper, so work the
 * activity posted has landed. The exit test borrows UnityExample.trapExit so that System.exit ends
 * in an exception instead of stopping the JVM.
 */
package selrotix.com.qiniusdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.mchsdk.open.MCApi;
import com.mchsdk.open.MCApiFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class QiNiuActivityTest {
    /**
     * Seven keys that the first test expects to reach setParams in this order: channel_id,
     * channel_name, game_id, game_name, game_appid, paysdk_signkey, paysdk_address.
     */
    private static final String PARAMS = "{\"channel_id\":\"c1\",\"channel_name\":\"cn\",\"game_id\":\"g1\",\"game_name\":\"gn\","
            + "\"game_appid\":\"ga\",\"paysdk_signkey\":\"sk\",\"paysdk_address\":\"pa\"}";
    /**
     * Kept so the lifecycle test can drive pause, resume and stop on the same activity.
     */
    private ActivityController<QiNiuActivity> controller;
    private QiNiuActivity activity;

    @Before
    public void start() throws Exception {
        // The factory holds its MCApi in a static field, so it is replaced here; otherwise an
        // init, account or floating state from an earlier test could carry into this one.
        Field api = MCApiFactory.class.getDeclaredField("mcApi");
        api.setAccessible(true);
        api.set(null, new MCApi());
        controller = Robolectric.buildActivity(QiNiuActivity.class).setup();
        activity = controller.get();
        // Drops the lines written during setup, so each assertion sees only what the test itself
        // caused.
        ShadowLog.clear();
    }

    /**
     * Returns every message for the tag, each ending in a newline, or "" if there is none. The log
     * is not cleared here, so later reads within a test include earlier output, which is why some
     * checks use endsWith or contains.
     */
    private static String log(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) text.append(item.msg).append('\n');
        return text.toString();
    }

    private static String unity() { return log("UnityPlayer"); }

    private static String sdk() { return log("MCApi"); }

    @Test
    public void initSetsUpSdkAndBadInitReachesNoInit() throws Exception {
        activity.initU3dParams("App", PARAMS);
        assertEquals("setParams [c1, cn, g1, gn, ga, sk, pa]\ninit true\ninitLogoutCallback\n", sdk());
        activity.startLogin();
        activity.logout();
        assertTrue(unity().endsWith("App.LogOut3rd()\n"));
        // Three bad inits: an empty object name, empty params and malformed JSON. Each one
        // restarts with a fresh SDK and activity and expects no SDK init and a failed login. Even
        // in the empty-name case, the message is expected to be addressed to App.
        for (String[] call : new String[][] {{"", PARAMS}, {"App", ""}, {"App", "{bad"}}) {
            start();
            activity.initU3dParams(call[0], call[1]);
            activity.startLogin();
            assertFalse(sdk().contains("init true"));
            assertEquals("App.sdkResultListener(loginrescode=0)\n", unity());
        }
    }

    @Test
    public void loginSendsAccountAndTokenAndShowsFloating() {
        activity.initU3dParams("App", PARAMS);
        activity.startLogin();
        // The token pattern of 36 hex digits and dashes matches the stub's
        // UUID.randomUUID().toString(). The user id is the stub's six-digit account, between
        // 100000 and 999999.
        assertTrue(unity().matches("App.sdkResultListener\\(loginrescode=1,userid=\\d+,token=[-0-9a-f]{36}\\)\n"));
        assertTrue(sdk().contains("floating window shown"));
    }

    @Test
    public void payHandsOrderToSdkAndBadJsonPaysNothing() {
        // No init happens first, and pay still reaches the stub because the stub does not check
        // for init.
        activity.startPay("{\"name\":\"gem\",\"desc\":\"d\",\"price\":\"12.5\",\"extend\":\"e\"}");
        activity.startPay("{\"name\":\"gem\"}");
        activity.startPay("");
        activity.startPay("[1]");
        // "12.5" is expected to arrive as amount 12. Missing desc and extend are expected to
        // arrive empty, with amount 0. The empty string and "[1]" make no SDK call at all.
        assertEquals("pay name=gem desc=d amount=12 extend=e: unpaid\npay name=gem desc= amount=0 extend=: unpaid\n", sdk());
        // A -1 passes through the stub's fixed "-1" answer, while -100 marks input that never
        // reached the SDK.
        assertEquals("App.sdkResultListener(payrescode=-1)\nApp.sdkResultListener(payrescode=-1)\n"
                + "App.sdkResultListener(payrescode=-100)\nApp.sdkResultListener(payrescode=-100)\n", unity());
    }

    @Test
    public void uploadRoleHandsRoleToSdkAndBadJsonUploadsNothing() {
        activity.uploadRoleInfo("{\"gameId\":\"g\",\"serverId\":\"s\",\"serverName\":\"sn\",\"roleName\":\"r\",\"roleLevel\":\"9\"}");
        activity.uploadRoleInfo("");
        activity.uploadRoleInfo("nope");
        // Only the valid JSON reaches the SDK. The empty string and "nope" are expected to give
        // -200 with no SDK call.
        assertEquals("uploadRole [g, s, sn, r, 9]\n", sdk());
        assertEquals("App.sdkResultListener(uploadrolerescode=0)\nApp.sdkResultListener(uploadrolerescode=-200)\n"
                + "App.sdkResultListener(uploadrolerescode=-200)\n", unity());
    }

    @Test
    public void logoutWithNoAccountSendsNothing() {
        activity.initU3dParams("App", PARAMS);
        activity.logout();
        assertTrue(sdk().endsWith("no account signed in\n"));
        // The stub passes "0" to the logout callback when nobody is signed in, and no LogOut3rd is
        // expected to follow.
        assertEquals("", unity());
    }

    /**
     * Clicks a button of the most recent dialog, then runs the main looper so the click's posted
     * work finishes before the asserts.
     */
    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitConfirmLeavesAndCancelStays() {
        activity.startFloating();
        activity.exitToDesktop();
        // Cancel makes the stub report -1, and the test expects no state to change: the window
        // stays shown, nothing is started or sent, and the activity is not finishing.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(sdk().contains("hidden"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", unity());
        assertFalse(activity.isFinishing());

        activity.exitToDesktop();
        // Installed only for the confirm press. The finally block removes it so later tests can
        // exit normally.
        UnityExample.trapExit();
        try {
            press(AlertDialog.BUTTON_POSITIVE);
            // Reached only if the confirm path never calls System.exit.
            fail("no System.exit");
        } catch (SecurityException e) {
            assertEquals("System.exit(0)", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // These checks, run after the exception, show that hiding the window, starting the home
        // screen, sending callExit and finishing all happened before the exit.
        assertTrue(sdk().contains("floating window hidden"));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals("App.callExit()\n", unity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void floatingStartsAndStopsAndLifecycleReachesSdk() {
        activity.startFloating();
        activity.stopFloating();
        activity.startFloating();
        // The stub logs a floating change only when its state flips. The expected log has one
        // "hidden" after the last show, coming before onResume, and no "shown" after resume; a
        // hide on the second pause would leave no line.
        controller.pause().resume().pause().stop();
        assertEquals("floating window shown\nfloating window hidden\nfloating window shown\nfloating window hidden\n"
                + "onResume\nonStop\n", sdk());
    }
}
