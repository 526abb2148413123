/*
 * Reads a string application setting for Lua through the static
 * ApplicationSettings.getValueString, passing the activity, a key and a default. It works without
 * DataManager's ad manager being set.
 */
package plugin.fingersoftsdk.Extra;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.ApplicationSettings;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GetSettingsString implements NamedJavaFunction {

    @Override
    public String getName() {
        return "getSettingsString";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        String result = "";

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke GetSettingsString");
            try {
                // Lua must pass a string key and then a string default. A missing or mistyped
                // argument throws and is printed, and Lua then receives an empty string instead of
                // the default it supplied.
                String key = L.checkString(1);
                String defaultValue = L.checkString(2);
                result = ApplicationSettings.getValueString(activity, key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        L.pushString(result);
        return 1;
    }
}
