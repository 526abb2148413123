/*
 * Registers a Lua function named start. When a Corona activity exists, it logs the call and then
 * calls start on the shared ad manager if one has been set. It takes no arguments and returns no
 * values to Lua.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class Start implements NamedJavaFunction {

    @Override
    public String getName() {
        return "start";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke Start");
            // Without an ad manager the call only logs.
            if (DataManager.getInstance().adManager != null) {
                DataManager.getInstance().adManager.start();
            }
        }
        return 0;
    }
}
