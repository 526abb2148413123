/*
 * Lets Lua ask whether video campaigns exist for a group id. The id is passed to the shared ad
 * manager in DataManager, and its boolean answer is pushed back as the single result.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class HasVideoCampaigns implements NamedJavaFunction {

    @Override
    public String getName() {
        return "hasVideoCampaigns";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        boolean result = false;

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke HasVideoCampaigns");
            try {
                // The first Lua argument must be an integer. A missing or non-integer value
                // throws, the catch below prints it, and the call answers false instead of raising
                // a Lua error.
                int groupId = L.checkInteger(1);
                if (DataManager.getInstance().adManager != null) {
                    result = DataManager.getInstance().adManager.hasVideoCampaigns(groupId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        L.pushBoolean(result);
        return 1;
    }
}
