// Stand-in for the cocos2d-x engine's Lua-Java bridge; the engine is not rebuilt and no Lua runs
// here. It keeps a retain count per function id and logs each call with the string Lua would get.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";
    private static final Map<Integer, Integer> retains = new HashMap<Integer, Integer>();

    public static synchronized int retainLuaFunction(int luaFunctionId) {
        Integer count = retains.get(luaFunctionId);
        int now = count == null ? 1 : count + 1;
        retains.put(luaFunctionId, now);
        Log.v(TAG, "retain " + luaFunctionId + " -> " + now);
        return now;
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        Integer count = retains.get(luaFunctionId);
        int now = count == null ? 0 : count - 1;
        if (now <= 0) {
            retains.remove(luaFunctionId);
            now = 0;
        } else {
            retains.put(luaFunctionId, now);
        }
        Log.v(TAG, "release " + luaFunctionId + " -> " + now);
        return now;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.v(TAG, "call " + luaFunctionId + " " + value);
        // Always 0 here, while cocos2d-x's native call returns what the Lua function returns.
        return 0;
    }
}
