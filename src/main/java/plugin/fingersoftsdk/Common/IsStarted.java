/*
 * Answers the Lua call isStarted with one boolean from the shared ad manager held by DataManager.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class IsStarted implements NamedJavaFunction {

    @Override
    public String getName() {
        return "isStarted";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        // Remains false when there is no Corona activity or no ad manager, so before the ad
        // manager is set Lua reads false rather than getting an error.
        boolean result = false;

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke IsStarted");
            if (DataManager.getInstance().adManager != null) {
                result = DataManager.getInstance().adManager.isStarted();
            }
        }
        L.pushBoolean(result);
        return 1;
    }
}
