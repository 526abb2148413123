/*
 * Exposes a Lua function that adds a video ad provider configured by a client option string, an
 * app id, a zone id and an integer group id. The four arguments are checked on the calling thread,
 * and the registration is then posted to the Android UI thread. Unlike the interstitial functions,
 * no Lua callback is taken.
 */
package plugin.fingersoftsdk.VideoAdProvider;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class AddVideoAdProviderAdColony implements NamedJavaFunction
{
    @Override
    public String getName()
    {
        return "addVideoAdProviderAdColony";
    }

    @Override
    public int invoke(LuaState luaState)
    {
        // Without a Corona activity no argument is read.
        if(CoronaEnvironment.getCoronaActivity() != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke AddVideoAdProviderAdColony");

            // Retrieve provider settings and group id from Lua state.
            final String clientOpt;
            final String appId;
            final String zoneId;
            final int grpId;
            try {
                clientOpt = luaState.checkString(1);
                appId = luaState.checkString(2);
                zoneId = luaState.checkString(3);
                // checkInteger throws when the fourth argument cannot be read as an integer; any
                // failure drops the whole call.
                grpId = luaState.checkInteger(4);
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
            // adManager is checked before posting, so nothing is queued while it is null.
            if (DataManager.getInstance().adManager != null) {
                CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataManager.getInstance().adManager.addVideoAdProviderAdColony(clientOpt, appId, zoneId, grpId);
                    }
                });
            }
        }
        // Lua gets no return values.
        return 0;
    }
}
