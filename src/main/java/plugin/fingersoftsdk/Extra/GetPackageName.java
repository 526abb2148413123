/*
 * Returns the running app's package name to Lua, read straight from the Corona activity, and an
 * empty string when there is no activity.
 */
package plugin.fingersoftsdk.Extra;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GetPackageName implements NamedJavaFunction {

    @Override
    public String getName() {
        return "getPackageName";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        String result = "";

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke GetPackageName");
            // Unlike most calls here, this one does not need the ad manager to be set.
            result = activity.getPackageName();
        }
        L.pushString(result);
        return 1;
    }
}
