/*
 * Exposes a Lua function that adds a video ad provider from an app id and an integer group id. It
 * reads both arguments on the calling thread and, when the shared ad manager exists, posts the
 * registration to the Android UI thread.
 */
package plugin.fingersoftsdk.VideoAdProvider;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class AddVideoAdProviderVungle implements NamedJavaFunction
{
    @Override
    public String getName()
    {
        return "addVideoAdProviderVungle";
    }

    @Override
    public int invoke(LuaState luaState)
    {
        if(CoronaEnvironment.getCoronaActivity() != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke AddVideoAdProviderVungle");

            // Retrieve app id and group id from Lua state.
            final String appId;
            final int grpId;
            try {
                appId = luaState.checkString(1);
                // A missing or non-integer group id throws and ends the call here.
                grpId = luaState.checkInteger(2);
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
            // No runnable is queued while adManager is null.
            if (DataManager.getInstance().adManager != null) {
                CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataManager.getInstance().adManager.addVideoAdProviderVungle(appId, grpId);
                    }
                });
            }
        }
        // Returns 0 on every path.
        return 0;
    }
}
