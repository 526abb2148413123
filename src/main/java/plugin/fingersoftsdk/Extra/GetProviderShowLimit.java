/*
 * Returns the shared ad manager's provider show limit to Lua as an integer, read through
 * DataManager as the single result of getProviderShowLimit.
 */
package plugin.fingersoftsdk.Extra;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GetProviderShowLimit implements NamedJavaFunction {

    @Override
    public String getName() {
        return "getProviderShowLimit";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        // Lua receives 0 when there is no Corona activity or no ad manager is set, so a 0 alone
        // does not show that the ad manager was consulted.
        int result = 0;

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke GetProviderShowLimit");
            if (DataManager.getInstance().adManager != null) {
                result = DataManager.getInstance().adManager.getProviderShowLimit();
            }
        }
        L.pushInteger(result);
        return 1;
    }
}
