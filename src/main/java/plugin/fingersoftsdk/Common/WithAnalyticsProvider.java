/*
 * Registers a Lua function that reads an integer provider id (argument 1) and a url string
 * (argument 2) and forwards both to the shared ad manager's withAnalyticsProvider. It acts only
 * when a Corona activity exists and returns no values to Lua.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

/**
 * WithAnalyticsProvider
 * 1. Sets the AnalyticsProvider ID ( $providerId$ ) and url ($url$)
 *
 */
public class WithAnalyticsProvider implements NamedJavaFunction {

    @Override
    public String getName() {
        return "withAnalyticsProvider";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke WithAnalyticsProvider");
            try {
                int providerId = L.checkInteger(1);
                // Both arguments are checked before the ad manager is looked up, so a bad argument
                // is reported even when no manager exists.
                String url = L.checkString(2);
                if (DataManager.getInstance().adManager != null) {
                    DataManager.getInstance().adManager.withAnalyticsProvider(providerId, url);
                }
            } catch (Exception e) {
                // If either check fails, withAnalyticsProvider is not called.
                e.printStackTrace();
            }
        }
        return 0;
    }
}
