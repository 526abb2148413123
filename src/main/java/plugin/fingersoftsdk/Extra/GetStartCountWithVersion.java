/*
 * Lua function getStartCountWithVersion passes on the count from DataManager's
 * adManager.getStartCountWithVersion. It returns 0 while either the Corona activity or the
 * adManager is missing.
 */
package plugin.fingersoftsdk.Extra;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GetStartCountWithVersion implements NamedJavaFunction {

    @Override
    public String getName() {
        return "getStartCountWithVersion";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        int result = 0;

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke GetStartCountWithVersion");
            if (DataManager.getInstance().adManager != null) {
                result = DataManager.getInstance().adManager.getStartCountWithVersion();
            }
        }
        // One integer is always pushed, so Lua gets 0 rather than no value when either check
        // fails.
        L.pushInteger(result);
        return 1;
    }
}
