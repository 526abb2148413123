/*
 * Reads an integer application setting for Lua through the static ApplicationSettings.getValueInt,
 * passing the activity, a key and a default. It works without DataManager's ad manager being set.
 */
package plugin.fingersoftsdk.Extra;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.ApplicationSettings;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GetSettingsInt implements NamedJavaFunction {

    @Override
    public String getName() {
        return "getSettingsInt";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        int result = 0;

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke GetSettingsInt");
            try {
                // Lua must pass a string key and then an integer default. A missing or mistyped
                // argument throws and is printed, and Lua then receives 0 instead of its own
                // default.
                String key = L.checkString(1);
                int defaultValue = L.checkInteger(2);
                result = ApplicationSettings.getValueInt(activity, key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        L.pushInteger(result);
        return 1;
    }
}
