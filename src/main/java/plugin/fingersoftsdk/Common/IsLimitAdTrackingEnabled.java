/*
 * Answers the Lua call isLimitAdTrackingEnabled with one boolean read from the shared ad manager
 * held by DataManager.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class IsLimitAdTrackingEnabled implements NamedJavaFunction {

    @Override
    public String getName() {
        return "isLimitAdTrackingEnabled";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        // Defaults to false, which Lua receives when there is no Corona activity or the ad manager
        // is not set. A false therefore does not by itself prove the ad manager was asked.
        boolean result = false;

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke IsLimitAdTrackingEnabled");
            if (DataManager.getInstance().adManager != null) {
                result = DataManager.getInstance().adManager.isLimitAdTrackingEnabled();
            }
        }
        L.pushBoolean(result);
        return 1;
    }
}
