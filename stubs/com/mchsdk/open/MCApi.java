// Stand-in for the closed MCApi game SDK (com.mchsdk.open), written from QiNiuActivity's calls alone.
// No call goes to a network: it signs in one local account, logs every call, and as a billing
// stand-in answers every payment unpaid.
package com.mchsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

public class MCApi {
    private static final String TAG = "MCApi";
    private boolean ready, signedIn, floating;
    private String account;
    private LogoutCallback logoutCallback;

    public void setParams(String channelId, String channelName, String gameId, String gameName,
                          String gameAppid, String paySignKey, String payAddress) {
        Log.i(TAG, "setParams " + Arrays.asList(channelId, channelName, gameId, gameName, gameAppid, paySignKey, payAddress));
    }

    public void init(Activity activity, boolean flag) {
        ready = true;
        Log.i(TAG, "init " + flag);
    }

    public void initLogoutCallback(LogoutCallback callback) {
        logoutCallback = callback;
        Log.i(TAG, "initLogoutCallback");
    }

    public void startlogin(Activity activity, IGPUserObsv obsv) {
        if (!ready) {
            Log.i(TAG, "startlogin before init: failed");
            obsv.onFinish(new GPUserResult(-1, null, null));
            return;
        }
        if (account == null) account = String.valueOf(100000 + new Random().nextInt(900000));
        signedIn = true;
        Log.i(TAG, "startlogin: account " + account + " signed in");
        obsv.onFinish(new GPUserResult(1, account, UUID.randomUUID().toString()));
    }

    public void loginout(Activity activity) {
        String result = signedIn ? "1" : "0";
        Log.i(TAG, "loginout: " + (signedIn ? "account " + account + " signed out" : "no account signed in"));
        signedIn = false;
        if (logoutCallback != null) logoutCallback.logoutResult(result);
    }

    public void pay(Activity activity, OrderInfo order, PayCallback callback) {
        Log.i(TAG, "pay name=" + order.productName + " desc=" + order.productDesc + " amount=" + order.amount
                + " extend=" + order.extendInfo + ": unpaid");
        callback.callback("-1");
    }

    public void uploadRole(Activity activity, String gameId, String serverId, String serverName,
                           String roleName, String roleLevel, UploadRoleCallBack callBack) {
        Log.i(TAG, "uploadRole " + Arrays.asList(gameId, serverId, serverName, roleName, roleLevel));
        callBack.onUploadComplete("role " + roleName + " uploaded");
    }

    public void startFloating(Activity activity) { floating(true); }

    public void stopFloating(Activity activity) { floating(false); }

    private void floating(boolean show) {
        if (floating != show) Log.i(TAG, "floating window " + (show ? "shown" : "hidden"));
        floating = show;
    }

    public void exitDialog(Activity activity, IGPExitObsv obsv) {
        Log.i(TAG, "exitDialog shown");
        new AlertDialog.Builder(activity).setMessage("Leave the game?")
                .setPositiveButton("Confirm", (dialog, which) -> exit(obsv, -2))
                .setNegativeButton("Cancel", (dialog, which) -> exit(obsv, -1))
                .show();
    }

    private void exit(IGPExitObsv obsv, int code) {
        Log.i(TAG, "exitDialog answered " + code);
        GPExitResult result = new GPExitResult();
        result.mResultCode = code;
        obsv.onExitFinish(result);
    }

    public void onResume(Activity activity) { Log.i(TAG, "onResume"); }

    public void onStop(Activity activity) { Log.i(TAG, "onStop"); }
}
