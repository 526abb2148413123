/*
 * Reports to Lua, as one boolean, whether the shared GameHelper exists and is signed in.
 */
package plugin.fingersoftsdk.GoogleServices;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GooglePlayIsConnected implements NamedJavaFunction {
    @Override
    public String getName() {
        return "googlePlayIsConnected";
    }

    @Override
    public int invoke(LuaState L) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        DataManager dataManager = DataManager.getInstance();

        Log.d(dataManager.applicationTag,"Invoking googlePlayIsConnected");

        // A missing activity or helper counts as not connected. Each branch pushes exactly one
        // boolean, matching the return of 1.
        if (activity == null || dataManager.gameHelper == null) {
            Log.d(dataManager.applicationTag, "Game Helper is not initialized");

            L.pushBoolean(false);
        } else {

            // Once a helper exists, the answer is whatever isSignedIn reports at this moment.
            if(dataManager.gameHelper.isSignedIn()) {
                Log.d(dataManager.applicationTag, "Game helper is signed in");

                L.pushBoolean(true);
            }
            else {
                Log.d(dataManager.applicationTag, "Game helper is not signed in");

                L.pushBoolean(false);
            }
        }

        return 1;
    }
}
