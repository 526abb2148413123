/*
 * Returns the running app's integer version code to Lua, read from its own package info rather
 * than from the ad manager.
 */
package plugin.fingersoftsdk.Extra;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GetCurrentVersionCode implements NamedJavaFunction {

    @Override
    public String getName() {
        return "getCurrentVersionCode";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        int result = 0;

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke GetCurrentVersionCode");
            try {
                // Looks up the app's own package. Any exception from the package manager is
                // printed and leaves the result at 0, which is also what Lua receives when there
                // is no activity.
                result = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        L.pushInteger(result);
        return 1;
    }
}
