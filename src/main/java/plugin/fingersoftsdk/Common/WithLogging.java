/*
 * Registers a Lua function that sets the shared loggingEnabled flag to true and then forwards
 * withLogging to the ad manager if one exists. It acts only when a Corona activity exists and
 * returns no values to Lua.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class WithLogging implements NamedJavaFunction {

    @Override
    public String getName() {
        return "withLogging";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            // The flag is set before the ad manager check, so it is set even when no manager
            // exists.
            DataManager.getInstance().loggingEnabled = true;
            Log.d(DataManager.getInstance().applicationTag, "Invoke withLogging");
            if (DataManager.getInstance().adManager != null) {
                DataManager.getInstance().adManager.withLogging();
            }
        }
        return 0;
    }
}
