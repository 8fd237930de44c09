/*
 * Shared Robolectric setup: each test gets a freshly created AppActivity and a clean Lua handler
 * and log. The helpers read the Log output of the Lua bridge and the SDK classes, so tests assert
 * on logged strings. The bridge logs each Lua call as "call <id> <json>", which is how luaCalls
 * and lastEvent find them.
 */
package org.cocos2dx.lua.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as the launcher does, with Lua function 7 registered, and reads the stand-ins' logs. */
@RunWith(RobolectricTestRunner.class)
public abstract class ProxyTestBase {
    protected AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Unregistering first drops any handler left by an earlier test, because NativeProxy is
        // used only through static calls and keeps it across tests. Id 7 is then the function
        // lastEvent reads.
        NativeProxy.unregisterScriptHandler();
        NativeProxy.registerScriptHandler(7);
        // Cleared last, so a test's logs hold only what that test caused, not the setup's own
        // lines.
        ShadowLog.clear();
    }

    protected static void idle() {
        // Runs every message queued on the main looper, including work sent through runOnGLThread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages under a tag that start with a prefix, the prefix cut off. */
    protected static List<String> logged(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                // With the prefix "call ", the message "call 7 {...}" becomes "7 {...}".
                found.add(item.msg.substring(prefix.length()));
            }
        }
        return found;
    }

    /** Every call that the bridge handed to a Lua function, as "id json". */
    protected static List<String> luaCalls() {
        return logged("Cocos2dxLuaJavaBridge", "call ");
    }

    /** Runs the main looper and gives the last event that reached Lua function 7. */
    protected static JSONObject lastEvent() throws Exception {
        idle();
        List<String> calls = logged("Cocos2dxLuaJavaBridge", "call 7 ");
        // With no call to function 7, the index is -1 and get throws.
        return new JSONObject(calls.get(calls.size() - 1));
    }
}
