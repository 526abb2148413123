/*
 * Lua function locale returns the Corona activity's configured locale in its toString form, such
 * as "en_US". It returns an empty string when there is no activity.
 */
package plugin.fingersoftsdk.Extra;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class Locale implements NamedJavaFunction {

    @Override
    public String getName() {
        return "locale";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        String result = "";

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke Locale");
            result = activity.getResources().getConfiguration().locale.toString();
        }
        // Exactly one string is always pushed, matching the return value of 1.
        L.pushString(result);
        return 1;
    }
}
