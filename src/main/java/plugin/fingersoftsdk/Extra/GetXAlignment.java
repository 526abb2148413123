/*
 * Lua function getXAlignment returns the horizontal alignment held by DataManager's adManager. It
 * returns 0 when there is no Corona activity or no adManager yet.
 */
package plugin.fingersoftsdk.Extra;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GetXAlignment implements NamedJavaFunction {

    @Override
    public String getName() {
        return "getXAlignment";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        int result = 0;

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke GetXAlignment");
            if (DataManager.getInstance().adManager != null) {
                result = DataManager.getInstance().adManager.getXAlignment();
            }
        }
        // Exactly one integer is left on the Lua stack, including the fallback 0.
        L.pushInteger(result);
        return 1;
    }
}
