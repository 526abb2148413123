/*
 * Lets Lua request a video ad for an integer group id, which is passed to the shared ad manager in
 * DataManager. Lua gets no values back.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class ShowVideoAd implements NamedJavaFunction {

    @Override
    public String getName() {
        return "showVideoAd";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke ShowVideoAd");
            try {
                // A missing or non-integer first argument throws. The catch prints it, no ad is
                // requested, and the Lua call still returns normally with no values instead of
                // raising a Lua error.
                int groupId = L.checkInteger(1);
                if (DataManager.getInstance().adManager != null) {
                    DataManager.getInstance().adManager.showVideoAd(groupId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
