/*
 * Exposes a Lua function that adds a video ad provider from an app id, an app signature and an
 * integer group id. It validates the arguments on the calling thread and hands the registration to
 * the shared ad manager on the Android UI thread. No callback is involved, and nothing is returned
 * to Lua.
 */
package plugin.fingersoftsdk.VideoAdProvider;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class AddVideoAdProviderChartboost implements NamedJavaFunction
{
    @Override
    public String getName()
    {
        return "addVideoAdProviderChartboost";
    }

    @Override
    public int invoke(LuaState luaState)
    {
        if(CoronaEnvironment.getCoronaActivity() != null)       {
            Log.d(DataManager.getInstance().applicationTag, "Invoke AddVideoAdProviderChartboost");

            // Retrieve app id, app signature and group id from Lua state.
            final String appId;
            final String appSig;
            final int grpId;
            try {
                appId = luaState.checkString(1);
                appSig = luaState.checkString(2);
                // A non-integer third argument throws here, and the function then returns before
                // anything is posted.
                grpId = luaState.checkInteger(3);
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
            // With a null adManager the call ends silently without queueing work.
            if (DataManager.getInstance().adManager != null) {
                CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Logs the app id as the runnable starts, just before the registration.
                        Log.d(DataManager.getInstance().applicationTag, "adding charbboost with id " + appId);
                        DataManager.getInstance().adManager.addVideoAdProviderChartboost(appId, appSig, grpId);
                    }
                });
            }
        }
        return 0;
    }
}
