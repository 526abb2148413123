/*
 * Exposes showCrossPromotion to Lua by forwarding to the shared ad manager in DataManager. It does
 * nothing when there is no Corona activity or no ad manager has been set.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class ShowCrossPromotion implements NamedJavaFunction {

    @Override
    public String getName() {
        return "showCrossPromotion";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke ShowCrossPromotion");
            if (DataManager.getInstance().adManager != null) {
                DataManager.getInstance().adManager.showCrossPromotion();
            }
        }
        // No values are pushed, so the Lua call returns nothing.
        return 0;
    }
}
