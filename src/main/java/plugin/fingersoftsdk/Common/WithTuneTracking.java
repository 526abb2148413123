/*
 * Registers a Lua function that reads two strings, an advertiser id (argument 1) and a tune id
 * (argument 2), and passes both to the shared ad manager's withTuneTracking. It acts only when a
 * Corona activity exists and returns no values to Lua.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class WithTuneTracking implements NamedJavaFunction {

    @Override
    public String getName() {
        return "withTuneTracking";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke withTuneTracking");
            try {
                String advertiser_id = L.checkString(1);
                // If either argument is rejected, the exception skips the ad manager call, so
                // neither id is applied.
                String tune_id = L.checkString(2);
                if (DataManager.getInstance().adManager != null) {
                    DataManager.getInstance().adManager.withTuneTracking(advertiser_id, tune_id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
