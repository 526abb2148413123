/*
 * Returns the platform name reported by the shared ad manager in DataManager to Lua as a single
 * string.
 */
package plugin.fingersoftsdk.Extra;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GetPlatformName implements NamedJavaFunction {

    @Override
    public String getName() {
        return "getPlatformName";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        // Lua receives this empty string when there is no Corona activity or no ad manager is set,
        // rather than nil or an error.
        String result = "";

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke GetPlatformName");
            if (DataManager.getInstance().adManager != null) {
                result = DataManager.getInstance().adManager.getPlatformName();
            }
        }
        L.pushString(result);
        return 1;
    }
}
