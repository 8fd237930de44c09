/*
 * Drives NativeProxy's sign-in, account-switch, role-data and payment calls. Each answer is read
 * back as the JSON event that reached Lua function 7 after the main looper runs. Role data and
 * payments are checked through the SDK's log lines, including that bad numbers stop the call
 * before anything reaches the SDK.
 */
package org.cocos2dx.lua.platform;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SdkTest extends ProxyTestBase {
    private static void assertEvent(String event, int ret, JSONObject json) throws Exception {
        assertEquals(event, json.getString("event"));
        assertEquals(ret, json.getInt("ret"));
    }

    @Test
    public void initSdkAnswersInit() throws Exception {
        NativeProxy.initSdk();
        assertEvent("init", 1, lastEvent());
    }

    @Test
    public void loginAutoLoginAccountSwitchAndLogout() throws Exception {
        NativeProxy.login("0");
        JSONObject login = lastEvent();
        assertEvent("login", 1, login);
        JSONObject first = new JSONObject(login.getString("param"));

        // "0" led to a fresh sign-in and "1" signs in automatically. The same account id with a
        // new session id shows the kept user was reused.
        NativeProxy.login("1");
        JSONObject again = lastEvent();
        assertEvent("login", 1, again);
        JSONObject second = new JSONObject(again.getString("param"));
        assertEquals(first.getString("accountid"), second.getString("accountid"));
        assertNotEquals(first.getString("sessionid"), second.getString("sessionid"));

        // initSdk registers the callback whose doSwitch the account centre calls. Without it, the
        // switch would send no event.
        NativeProxy.initSdk();
        NativeProxy.openAccountCenter();
        assertEvent("logout", 1, lastEvent());
        // The switch cleared the signed-in user, so an automatic sign-in now fails with ret 0.
        NativeProxy.login("1");
        assertEvent("login", 0, lastEvent());

        NativeProxy.logout();
        assertEvent("logout", 1, lastEvent());
    }

    private static List<String> submitted(String level, String scene) {
        ShadowLog.clear();
        // Sixteen string arguments: the sixth is the level and the last is the scene, and the rest
        // are fixed.
        NativeProxy.updateInfo("5", "r1", "f", "2", "s", level, "z1", "bob", "c", "m", "k", "0", "9", "0", "100", scene);
        return logged("MythsSDKApi", "submitRoleData ");
    }

    @Test
    public void updateInfoRemapsTheSceneAndNeedsNumbers() {
        // Scene 1 is submitted as type 0, scene 0 as type 1, and scene 2 stays 2. Scene 3 is not
        // submitted at all.
        assertTrue(submitted("10", "1").get(0).startsWith("0 "));
        assertTrue(submitted("10", "0").get(0).startsWith("1 "));
        assertTrue(submitted("10", "2").get(0).startsWith("2 "));
        assertTrue(submitted("10", "3").isEmpty());
        // A non-numeric level throws before submitRoleData is reached, so nothing is logged.
        assertThrows(NumberFormatException.class, () -> submitted("ten", "1"));
        assertTrue(logged("MythsSDKApi", "submitRoleData ").isEmpty());
    }

    @Test
    public void payReachesStartPayOnlyWithNumbers() throws Exception {
        NativeProxy.pay("order-1", "gem", "6", "d", "ext", "z1", "r1", "bob", "12", "3", "p1", "60");
        // startPay only shows up after the main looper runs, so the payment goes through posted
        // work.
        idle();
        String bean = logged("MythsSDKApi", "startPay ").get(0);
        // The bean's int fields come from the string arguments "12", "3" and "60".
        for (String field : asList("gameOrderId=order-1", "level=12", "vipLevel=3", "gameCoin=60")) {
            assertTrue(bean, bean.contains(field));
        }

        ShadowLog.clear();
        // "many" as the coin amount throws on the calling thread, so nothing is posted that could
        // reach startPay.
        assertThrows(NumberFormatException.class, () -> NativeProxy.pay("order-2", "gem", "6", "d", "ext", "z1",
                "r1", "bob", "12", "3", "p1", "many"));
        idle();
        assertTrue(logged("MythsSDKApi", "startPay ").isEmpty());
    }
}
