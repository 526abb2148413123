/*
 * Returns the shared ad manager's state string to Lua, read through DataManager, as the single
 * result of getAdManagerState.
 */
package plugin.fingersoftsdk.Extra;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GetAdManagerState implements NamedJavaFunction {

    @Override
    public String getName() {
        return "getAdManagerState";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        // Lua receives this empty string when there is no Corona activity or no ad manager is set.
        // An empty result therefore can mean either an empty state or no ad manager.
        String result = "";

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke GetAdManagerState");
            if (DataManager.getInstance().adManager != null) {
                result = DataManager.getInstance().adManager.getState();
            }
        }
        L.pushString(result);
        return 1;
    }
}
