/*
 * Registers a Lua function that, when a Corona activity exists, logs the call and calls stop on
 * the shared ad manager. It takes no arguments and returns no values to Lua.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

// stop
public class Stop implements NamedJavaFunction {

    @Override
    public String getName() {
        return "stop";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke Stop");
            // If no ad manager has been set, the call only logs and returns.
            if (DataManager.getInstance().adManager != null) {
                DataManager.getInstance().adManager.stop();
            }
        }
        return 0;
    }
}
