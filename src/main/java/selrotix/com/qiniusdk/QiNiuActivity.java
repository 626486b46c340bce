/*
 * Bridges a Unity game to the MCApiFactory SDK. Unity calls the public methods with plain or JSON
 * strings, and each method posts its SDK work to the UI thread. Each method parses its JSON with
 * missing keys defaulting, calls the SDK, and later reports the outcome as a key=value string
 * through InvokeUnity to the Unity object "App". initU3dParams passes channel and game settings to
 * the SDK, initializes it and is the only place the logout callback is registered. Activity
 * lifecycle hooks forward resume and stop to the SDK and hide the floating window on pause.
 */
package selrotix.com.qiniusdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mchsdk.open.GPExitResult;
import com.mchsdk.open.GPUserResult;
import com.mchsdk.open.IGPExitObsv;
import com.mchsdk.open.IGPUserObsv;
import com.mchsdk.open.LogoutCallback;
import com.mchsdk.open.MCApiFactory;
import com.mchsdk.open.OrderInfo;
import com.mchsdk.open.PayCallback;
import com.mchsdk.open.UploadRoleCallBack;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class QiNiuActivity extends UnityPlayerActivity {

    /**
     * Starts empty in onCreate and is overwritten with "App" on every InvokeUnity call, so it
     * holds a usable name only after the first result has been sent.
     */
    private String u3dObjectName;
    private static final String TAG="Unity";
    /**
     * Records the last request made through startFloating or stopFloating; onPause, login success
     * and the exit path change the window without updating this flag.
     */
    private boolean isFloating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG,"一牛一牛");
        super.onCreate(savedInstanceState);
        u3dObjectName = "";
    }


    /**
     * 接收u3d游戏数据
     */
    public void initU3dParams(final String objname, final String paramsStr) {
        // Posting with runOnUiThread lets this method return to the caller at once, so results can
        // only reach Unity later through callbacks.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //设置亲的游戏信息
                if (TextUtils.isEmpty(objname)) {
                    Log.e("QiNiuActivity", "objname is null");
                } else if (TextUtils.isEmpty(paramsStr)) {
                    Log.e("QiNiuActivity", "paramsStr is null");
                } else {
                    Log.w("QiNiuActivity", "name:" + objname);
                    JSONObject js;
                    try {
                        // Malformed JSON is logged and the method returns without calling
                        // setParams or init; unlike pay and role upload, nothing is reported back
                        // to Unity.
                        js = new JSONObject(paramsStr);
                    } catch (JSONException e) {
                        Log.e("QiNiuActivity", "unity setParams" + e.toString());
                        return;
                    }
                    // optString turns absent keys into empty strings, so the SDK always receives
                    // seven non-null values in this order: channel id, channel name, game id, game
                    // name, appid, sign key, address.
                    MCApiFactory.getMCApi().setParams(js.optString("channel_id", ""),
                            js.optString("channel_name", ""),
                            js.optString("game_id", ""),
                            js.optString("game_name", ""),
                            js.optString("game_appid", ""),
                            js.optString("paysdk_signkey", ""),
                            js.optString("paysdk_address", ""));
                    MCApiFactory.getMCApi().init(QiNiuActivity.this, true);
                    // Logout outcomes reach Unity only after this registration, so logout should
                    // follow a successful initU3dParams call.
                    MCApiFactory.getMCApi().initLogoutCallback(logoutCallback);

                }
            }
        });
    }


    /**
     * A result of "1" sends LogOut3rd to the Unity object App, not sdkResultListener; any other
     * non-empty value is only logged, and an empty or null result is ignored.
     */
    private LogoutCallback logoutCallback = new LogoutCallback() {

        @Override
        public void logoutResult(String result) {
            if (!TextUtils.isEmpty(result)) {
                if ("1".equals(result)) {
                    Log.i(TAG, "注销成功");
                    UnityPlayer.UnitySendMessage("App", "LogOut3rd", "");
                } else {
                    Log.e(TAG, "注销失败");
                }
            }

        }
    };


    public void startLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MCApiFactory.getMCApi().startlogin(QiNiuActivity.this, new IGPUserObsv() {
                    @Override
                    public void onFinish(GPUserResult gpUserResult) {
                        // Code 1 starts the floating window and replies with account and token;
                        // code -1 replies "loginrescode=0"; any other code sends Unity no reply at
                        // all.
                        switch (gpUserResult.getmErrCode()) {

                            case 1://登录成功
                                MCApiFactory.getMCApi().startFloating(QiNiuActivity.this);
                                Log.w("QiNiuActivity","登录成功");
                                String uid = gpUserResult.getAccountNo();
                                String token = gpUserResult.getToken();
                                // For account 1001 and token abc the message is
                                // "loginrescode=1,userid=1001,token=abc".
                                InvokeUnity("loginrescode=1,userid="+uid+",token="+token);

                                break;
                            case -1://登录失败
                                Log.w("QiNiuActivity","登录失败");
                                InvokeUnity("loginrescode=0");
                                break;
                        }
                    }
                });
            }
        });
    }

    public void startPay(final String goodsInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -100 marks input that is empty or is not valid JSON, and the SDK is never called
                // in that case.
                if (TextUtils.isEmpty(goodsInfo)) {
                    Log.e("QiNiuActivity", "goodsInfo is null");
                    InvokeUnity("payrescode=-100");
                } else {
                    JSONObject js;
                    try {
                        js = new JSONObject(goodsInfo);
                    } catch (JSONException e) {
                        Log.e("QiNiuActivity", "unity setParams" + e.toString());
                        InvokeUnity("payrescode=-100");
                        return;
                    }
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setProductName(js.optString("name",""));
                    orderInfo.setProductDesc(js.optString("desc",""));
                    // optInt accepts a number or a numeric string, so both 6 and "6" become amount
                    // 6; a missing or non-numeric price becomes 0.
                    orderInfo.setAmount(js.optInt("price",0));
                    orderInfo.setExtendInfo(js.optString("extend",""));
                    MCApiFactory.getMCApi().pay(QiNiuActivity.this, orderInfo, new PayCallback() {
                        @Override
                        public void callback(String errcode) {
                            // The SDK code is forwarded as-is, for example "1" becomes
                            // "payrescode=1"; empty or null codes produce no message.
                            if (!TextUtils.isEmpty(errcode)) {
                                InvokeUnity("payrescode="+errcode);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 上传玩家角色、服务器信息
     */
    public void uploadRoleInfo(final String roleInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // -200 marks role input that is empty or is not valid JSON; the log text reuses
                // the pay wording.
                if (TextUtils.isEmpty(roleInfo)) {
                    Log.e("QiNiuActivity", "goodsInfo is null");
                    InvokeUnity("uploadrolerescode=-200");
                } else {
                    JSONObject js;
                    try {
                        js = new JSONObject(roleInfo);
                    } catch (JSONException e) {
                        Log.e("QiNiuActivity", "unity setParams" + e.toString());
                        InvokeUnity("uploadrolerescode=-200");
                        return;
                    }
                    Log.e("QiNiuActivity", "fun#uploadRoleInfo gameId:" + js.optString("gameId", "") + ", roleLevel:" + js.optString("roleLevel", "") );
                    // Reads gameId, serverId, serverName, roleName and roleLevel, each defaulting
                    // to "". Completion always reports "uploadrolerescode=0", whatever result
                    // string the SDK passes.
                    MCApiFactory.getMCApi().uploadRole(QiNiuActivity.this, js.optString("gameId", ""), js.optString("serverId", ""), js.optString("serverName", ""), js.optString("roleName", ""), js.optString("roleLevel", ""), new UploadRoleCallBack() {
                        @Override
                        public void onUploadComplete(String result) {
                            InvokeUnity("uploadrolerescode=0");
                        }
                    });
                }
            }
        });
    }

    public void logout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The outcome arrives through logoutCallback, which exists only once initU3dParams
                // has registered it.
                MCApiFactory.getMCApi().loginout(QiNiuActivity.this);
            }
        });
    }

    public void exitToDesktop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MCApiFactory.getMCApi().exitDialog(QiNiuActivity.this, mExitObsv);
            }
        });
    }

    /**
     * Only result code -2 acts; any other code leaves the game running. The steps run in this
     * order: hide the floating window, bring the home screen forward, notify Unity with callExit,
     * finish the activity, then end the process with System.exit.
     */
    private IGPExitObsv mExitObsv = new IGPExitObsv() {
        @Override
        public void onExitFinish(GPExitResult exitResult) {
            switch (exitResult.mResultCode) {

                case -2://确认退出
                    writeLog("退出弹窗回调:点击了确认退出程序");
                    MCApiFactory.getMCApi().stopFloating(QiNiuActivity.this);
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(homeIntent);
                    UnityPlayer.UnitySendMessage("App", "callExit", "");
                    finish();
                    System.exit(0);
                    break;
                default:
                    break;
            }
        }
    };


    public void startFloating() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isFloating = true;
                MCApiFactory.getMCApi().startFloating(QiNiuActivity.this);
            }
        });
    }

    public void stopFloating() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isFloating = false;
                MCApiFactory.getMCApi().stopFloating(QiNiuActivity.this);
            }
        });
    }


    /**
     * Every reply except the logout notice goes to App.sdkResultListener as one string. The Unity
     * side must split it on commas and "=", as in "loginrescode=1,userid=1001,token=abc".
     */
    public void InvokeUnity(String message) {
        u3dObjectName = "App";
        if (TextUtils.isEmpty(u3dObjectName)) {
            Log.e("QiNiuActivity", "未能设置Unity广播物体名称");
        } else {
            UnityPlayer.UnitySendMessage(u3dObjectName, "sdkResultListener", message);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume does not restart the floating window hidden in onPause; only login success or
        // startFloating shows it again.
        MCApiFactory.getMCApi().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MCApiFactory.getMCApi().stopFloating(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MCApiFactory.getMCApi().onStop(this);
    }

    /**
     * Static so the exit observer can log through it under the shared "Unity" tag, always at error
     * level.
     */
    public static void writeLog(String msg) {
        Log.e(TAG, msg);
    }


}
