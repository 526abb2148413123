/*
 * Reads a string preference for Lua through the static AdManager.getPrefValueString, passing the
 * activity, a key and a default. It does not depend on DataManager's ad manager instance.
 */
package plugin.fingersoftsdk.Extra;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.AdManager;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GetPrefValueString implements NamedJavaFunction {

    @Override
    public String getName() {
        return "getPrefValueString";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        String result = "";

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke GetPrefValueString");
            try {
                // Lua must pass a string key and then a string default. A wrong or missing
                // argument throws and is printed, and Lua then receives an empty string rather
                // than its default.
                String key = L.checkString(1);
                String defaultValue = L.checkString(2);
                result = AdManager.getPrefValueString(activity, key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        L.pushString(result);
        return 1;
    }
}
