/*
 * Registers the Lua function withGetRequest. When a Corona activity exists, it logs the call and
 * forwards it, with no arguments, to the shared ad manager. It returns no values to Lua.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

/** WithGetRequest
 * fingersoftsdk.withGetRequest
 */
public class WithGetRequest implements NamedJavaFunction {

    @Override
    public String getName() {
        return "withGetRequest";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke WithGetRequest");
            // If no ad manager has been set, the call has no effect beyond the log line.
            if (DataManager.getInstance().adManager != null) {
                DataManager.getInstance().adManager.withGetRequest();
            }
        }
        return 0;
    }
}
