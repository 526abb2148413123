/*
 * Checks how CallbackManager keeps and calls a Lua function. A Lua global save stores its first
 * argument through SaveCallbackFunction and returns the key: -1 for a non-function and a positive
 * key for a function. The stored function is then called with keepRef true, then false. After
 * settling, a third call must reach nothing, so the recorded calls end at 'a,b;c'.
 */
package plugin.fingersoftsdk.Manager;

import host.RunExample;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallbackManagerTest {

    @Test
    public void savedCallbackGetsStringsAndIsReleasedWithoutKeepRef() {
        RunExample.start(null);
        // Single-element arrays let the runtime-thread lambda hand back the Lua state and key,
        // since captured locals must be effectively final.
        final LuaState[] state = new LuaState[1];
        final int[] key = new int[1];
        // A Lua function "save" that stores its argument 1 as a plug-in function does.
        CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(runtime -> {
            state[0] = runtime.getLuaState();
            state[0].getGlobals().set("save", state[0].toLuaFunction(L -> {
                key[0] = CallbackManager.getInstance().SaveCallbackFunction(L, 1);
                L.pushInteger(key[0]);
                return 1;
            }));
        });
        RunExample.lua("assert(save(42) == -1)\n"
                + "calls = {}\nassert(save(function(...) calls[#calls + 1] = table.concat({...}, ',') end) > 0)");
        CallbackManager.getInstance().CallToCallbackFunction(state[0], key[0], Arrays.asList("a", "b"), true);
        CallbackManager.getInstance().CallToCallbackFunction(state[0], key[0], Arrays.asList("c"), false);
        // Settling first delivers the two queued calls, so the reference released by the
        // keepRef-false call is gone before 'd' is sent.
        RunExample.settle();
        CallbackManager.getInstance().CallToCallbackFunction(state[0], key[0], Arrays.asList("d"), true);
        RunExample.lua("assert(table.concat(calls, ';') == 'a,b;c', table.concat(calls, ';'))");
    }
}
