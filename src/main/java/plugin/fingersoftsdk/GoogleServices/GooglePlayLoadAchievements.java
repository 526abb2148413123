/*
 * Loads the player's Google Play Games achievements and hands them to a Lua callback passed as
 * argument 1. The callback is saved in the registry first. It receives either the single value
 * "failed", or "success" plus an array of achievement tables. Loading is asynchronous: the Games
 * result arrives in a ResultCallback, which moves to the UI thread and then queues a
 * CoronaRuntimeTask, so the Lua table is built on the runtime's own Lua state. The function itself
 * returns no values to Lua.
 */
package plugin.fingersoftsdk.GoogleServices;

import android.support.annotation.NonNull;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.List;

import plugin.fingersoftsdk.Manager.CallbackManager;
import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GooglePlayLoadAchievements implements NamedJavaFunction {


    @Override
    public String getName() {
        return "googlePlayLoadAchievements";
    }

    @Override
    public int invoke(LuaState L) {

        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        final DataManager dataManager = DataManager.getInstance();

        Log.d(dataManager.applicationTag, "Invoking googlePlayLoadAchievements");

        // After invoke returns, this registry reference is the only link to the callback. The
        // success path frees it with unref once the function is on the stack.
        final int fn_ref = CallbackManager.getInstance().SaveCallbackFunction(L, 1);

        // A helper whose client is not connected cannot load either.
        if (activity == null || dataManager.gameHelper == null || !dataManager.gameHelper.isSignedIn()) {
            Log.d(dataManager.applicationTag, "Game Helper is not initialized");

            List<String> data = new ArrayList<String>();
            data.add("failed");

            CallbackManager.getInstance().CallToCallbackFunction(L, fn_ref, data, false);

        } else {

            Log.d(dataManager.applicationTag,"Game Helper starting to load achievements");

            // The second argument, true, asks the Games API to force a reload instead of using
            // cached data.
            Games.Achievements.load( dataManager.gameHelper.mGoogleApiClient, true).setResultCallback( new ResultCallback<Achievements.LoadAchievementsResult>() {

                @Override
                public void onResult(@NonNull final Achievements.LoadAchievementsResult loadAchievementsResult) {

                    // A failed load (status other than 0) has no list to give; it reports "failed".
                    if (loadAchievementsResult.getStatus().getStatusCode() != 0) {
                        List<String> data = new ArrayList<String>();
                        data.add("failed");
                        CallbackManager.getInstance().CallToCallbackFunction(L, fn_ref, data, false);
                        return;
                    }

                    Log.d(dataManager.applicationTag,"Game Helper achievements loaded");

                    // The buffer is read later on the runtime thread and released there after
                    // copying.
                    final AchievementBuffer buffer = loadAchievementsResult.getAchievements();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            CoronaRuntimeTask task = new CoronaRuntimeTask() {
                                @Override
                                public void executeUsing(CoronaRuntime runtime) {
                                    LuaState L = runtime.getLuaState();
                                    // Pushes the saved function. Freeing its registry slot
                                    // straight after is fine, because the copy on the stack keeps
                                    // the function alive for the call below.
                                    L.rawGet(LuaState.REGISTRYINDEX, fn_ref);

                                    L.unref(LuaState.REGISTRYINDEX, fn_ref);

                                    // This is the first callback argument.
                                    L.pushString("success");
                                    // The second argument is an array table presized to the
                                    // achievement count.
                                    L.newTable(buffer.getCount(), 0);

                                    for (int i = 0; i < buffer.getCount(); i++) {

                                        Achievement achievement = buffer.get(i);

                                        // Each entry is a table of six fields, matching the
                                        // preallocated size.
                                        L.newTable(0, 6);

                                        L.pushString(achievement.getAchievementId());
                                        L.setField(-2, "identifier");

                                        L.pushString(achievement.getName());
                                        L.setField(-2, "title");

                                        L.pushString(achievement.getDescription());
                                        L.setField(-2, "description");

                                        // isCompleted and isHidden come from one state value, so
                                        // at most one of them is true. A revealed but locked
                                        // achievement has both set to false.
                                        L.pushBoolean(achievement.getState() == Achievement.STATE_UNLOCKED);
                                        L.setField(-2, "isCompleted");

                                        L.pushBoolean(achievement.getState() == Achievement.STATE_HIDDEN);
                                        L.setField(-2, "isHidden");

                                        // The last-updated timestamp is pushed unchanged as a Lua
                                        // number.
                                        L.pushNumber(achievement.getLastUpdatedTimestamp());
                                        L.setField(-2, "lastReportedDate");

                                        // Stores the entry at 1-based index i + 1, so with three
                                        // achievements the array holds keys 1, 2 and 3 in buffer
                                        // order.
                                        L.rawSet(-2, i + 1);
                                    }

                                    // Two arguments and no results. The buffer is released once
                                    // every entry has been copied, before the callback can fail.
                                    buffer.release();
                                    L.call(2, 0);
                                }
                            };

                            activity.getRuntimeTaskDispatcher().send(task);
                        }
                    });
                }
            });
        }

        return 0;
    }
}
