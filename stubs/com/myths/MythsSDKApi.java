// Stand-in for the com.myths sign-in and payment SDK, which is not rebuilt here: a guest sign-in
// kept in memory, role data that is only logged, and a payment that always answers unpaid.
package com.myths;

import android.app.Activity;
import android.util.Log;

import com.myths.interfaces.InitCallBack;
import com.myths.interfaces.LoginCallBack;
import com.myths.interfaces.PayCallBack;
import com.myths.localbeans.GameRoleBean;
import com.myths.localbeans.UserInfo;

import java.util.UUID;

public class MythsSDKApi {
    private static final String TAG = "MythsSDKApi";
    private static MythsSDKConfig config;
    private static InitCallBack initCallBack;
    private static UserInfo user;

    public static void modifySdkConfig(MythsSDKConfig sdkConfig) {
        config = sdkConfig;
    }

    public static void initSDK(Activity activity, InitCallBack callBack) {
        initCallBack = callBack;
        Log.v(TAG, "initSDK, isShowFloat=" + (config != null && config.isShowFloat));
        callBack.initSuccess(true);
    }

    /** Signs in a guest: a new session id each time, and a user id made once and kept. */
    public static void openLogin(Activity activity, LoginCallBack callBack) {
        if (user == null) {
            user = new UserInfo(UUID.randomUUID().toString());
        }
        callBack.loginSuccess(UUID.randomUUID().toString(), user);
    }

    /** Signs the kept user in again with a new session id; fails when nobody has signed in. */
    public static void autoLogin(Activity activity, LoginCallBack callBack) {
        if (user == null) {
            callBack.loginFail("no user has signed in");
        } else {
            callBack.loginSuccess(UUID.randomUUID().toString(), user);
        }
    }

    /** Stands for the user switching account in the account centre. */
    public static void openAccountCenter(Activity activity) {
        user = null;
        if (initCallBack != null) {
            initCallBack.doSwitch();
        }
    }

    public static void submitRoleData(int type, GameRoleBean bean) {
        Log.v(TAG, "submitRoleData " + type + " " + bean);
    }

    /** No payment can be made here: every order answers unpaid. */
    public static void startPay(Activity activity, GameRoleBean bean, PayCallBack callBack) {
        Log.v(TAG, "startPay " + bean);
        callBack.payFail("payment is not available");
    }
}
