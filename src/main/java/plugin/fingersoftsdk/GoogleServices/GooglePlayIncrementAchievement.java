/*
 * Advances an incremental Google Play Games achievement by a step count, using the API client of
 * the shared GameHelper. It gives Lua no return values, so a missing helper or a failed call shows
 * up only in the log.
 */
package plugin.fingersoftsdk.GoogleServices;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.games.Games;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GooglePlayIncrementAchievement implements NamedJavaFunction {
    @Override
    public String getName() {
        return "googlePlayIncrementAchievement";
    }

    @Override
    public int invoke(LuaState L) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        DataManager dataManager = DataManager.getInstance();

        Log.d(dataManager.applicationTag,"Invoking googlePlayIncrementAchievement");

        if (activity == null || dataManager.gameHelper == null) {
            Log.d(dataManager.applicationTag, "Game Helper is not initialized");
            return 0;
        }

        // These argument checks sit outside the try, so a missing id or a non-integer amount
        // reaches the Lua caller as an error instead of being logged.
        String achievementId = L.checkString(1);
        int amount = L.checkInteger(2);

        try
        {
            // For example, amount 2 adds two steps to the achievement's progress.
            Games.Achievements.increment(dataManager.gameHelper.mGoogleApiClient, achievementId, amount);
        }
        catch(Exception ex)
        {
            Log.d(dataManager.applicationTag,"Error while incrementing achievement");
        }
        return 0;


    }
}
