/*
 * Signs the player out of Google Play Games and drops the shared GameHelper, so the next login
 * builds a new one. It returns no values to Lua.
 */
package plugin.fingersoftsdk.GoogleServices;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GooglePlayLogout implements NamedJavaFunction {
    @Override
    public String getName() {
        return "googlePlayLogout";
    }

    @Override
    public int invoke(LuaState L) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        DataManager dataManager = DataManager.getInstance();

        Log.d(dataManager.applicationTag,"Invoking googlePlayLogout");

        if (activity == null || dataManager.gameHelper == null) {
            Log.d(dataManager.applicationTag, "Game Helper is not initialized");

        } else {

            try{
                // A SecurityException from signOut is ignored, and the helper is cleared either
                // way.
                dataManager.gameHelper.signOut();
            }
            catch(SecurityException ex){

            }
            dataManager.gameHelper = null;
        }

        return 0;
    }
}
