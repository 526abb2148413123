/*
 * Lua-callable function that unlocks the Google Play Games achievement whose id is Lua argument 1.
 * It checks only that an activity and game helper exist, not that the player is signed in.
 */
package plugin.fingersoftsdk.GoogleServices;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.games.Games;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

@SuppressWarnings("unused")
public class GooglePlayUnlockAchievement implements NamedJavaFunction {

	@Override
	public String getName() {
		return "googlePlayUnlockAchievement";
	}

	@Override
	public int invoke(LuaState L) {
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		final DataManager dataManager = DataManager.getInstance();
		
		Log.d(dataManager.applicationTag, "Invoking googlePlayUnlockAchievement");
        
		// check we logged in
		if(activity == null || dataManager.gameHelper == null)
		{
			Log.d(dataManager.applicationTag, "Game Helper is not initialized");
	    	return 0;
		}
		
		// checkString raises a Lua error when argument 1 is not a string.
		final String id = L.checkString(1);

		try {
		  // The unlock is sent without waiting for a result. Exceptions thrown here are only
		  // logged, and no values go back to Lua.
		  Games.Achievements.unlock(dataManager.gameHelper.mGoogleApiClient, id);
		}catch(Exception e)
		{
			Log.d(dataManager.applicationTag, "Error while unlocking achievement");
		}
		return 0;
	}

}
