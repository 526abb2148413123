/*
 * Answers the Lua call hasPromotions with a single boolean taken from the shared ad manager held
 * by DataManager.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class HasPromotions implements NamedJavaFunction {

    @Override
    public String getName() {
        return "hasPromotions";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        // Stays false when there is no Corona activity or no ad manager, so Lua always receives
        // exactly one boolean and never an error from this path.
        boolean result = false;

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke HasPromotions");
            if (DataManager.getInstance().adManager != null) {
                result = DataManager.getInstance().adManager.hasPromotions();
            }
        }
        L.pushBoolean(result);
        return 1;
    }
}
