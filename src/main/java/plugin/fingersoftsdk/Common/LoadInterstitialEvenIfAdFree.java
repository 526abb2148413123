/*
 * Exposes loadInterstitialEvenIfAdFree to Lua by forwarding to the ad manager method of the same
 * name on DataManager's shared instance. It is skipped when there is no Corona activity or no ad
 * manager.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class LoadInterstitialEvenIfAdFree implements NamedJavaFunction {

    @Override
    public String getName() {
        return "loadInterstitialEvenIfAdFree";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke LoadInterstitialEvenIfAdFree");
            if (DataManager.getInstance().adManager != null) {
                DataManager.getInstance().adManager.loadInterstitialEvenIfAdFree();
            }
        }
        // No values are pushed, so the Lua call returns nothing either way.
        return 0;
    }
}
