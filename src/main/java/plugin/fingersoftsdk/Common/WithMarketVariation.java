/*
 * Registers a Lua function that reads an integer market variation from its first argument and
 * passes it to the shared ad manager's withMarketVariation. It acts only when a Corona activity
 * exists and returns no values to Lua.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

// withMarketVariation
public class WithMarketVariation implements NamedJavaFunction {

    @Override
    public String getName() {
        return "withMarketVariation";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke WithMarketVariation");
            try {
                // A missing or non-integer first argument throws here, so no variation is applied.
                int variation = L.checkInteger(1);
                if (DataManager.getInstance().adManager != null) {
                    DataManager.getInstance().adManager.withMarketVariation(variation);
                }
            } catch (Exception e) {
                // This catch also covers exceptions thrown by withMarketVariation itself.
                e.printStackTrace();
            }
        }
        return 0;
    }
}
