/*
 * Checks that the launched activity reaches NativeProxy. It also checks that defaultCallback
 * delivers a JSON event to the registered Lua function only once the main-thread queue runs, and
 * not at all after the handler is unregistered.
 */
package org.cocos2dx.lua.platform;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends ProxyTestBase {
    @Test
    public void startHandsTheActivityToNativeProxy() {
        assertEquals("org.cocos2dx.lua", NativeProxy.getPackageName());
    }

    @Test
    public void callbackReachesLuaOnTheGlThreadUntilUnregistered() {
        NativeProxy.defaultCallback("e", 1, "p");
        // Nothing is delivered yet because the call is only queued.
        assertTrue(luaCalls().isEmpty());
        idle();
        // The payload is {event, ret, param} in that order, after the function id 7.
        assertEquals(asList("7 {\"event\":\"e\",\"ret\":1,\"param\":\"p\"}"), luaCalls());

        NativeProxy.unregisterScriptHandler();
        NativeProxy.defaultCallback("e", 1, "p");
        idle();
        // Still only the earlier call: with no handler registered, the second callback never
        // reaches the bridge.
        assertEquals(1, luaCalls().size());
    }
}
