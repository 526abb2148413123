/*
 * Opens the Google Play Games achievements screen and reports progress to an optional Lua
 * callback. The callback gets "failed", or "opened" when the screen is launched and later "closed"
 * when its activity result comes back. invoke returns one boolean at once, before the UI-thread
 * work runs; the callback results arrive afterwards. The class registers itself as the
 * activity-result handler for that screen, and its result handler also disconnects the helper when
 * the Games result asks for a reconnect.
 */
package plugin.fingersoftsdk.GoogleServices;

import android.content.Intent;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.List;

import plugin.fingersoftsdk.Manager.CallbackManager;
import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GooglePlayOpenAchievementsView implements NamedJavaFunction, CoronaActivity.OnActivityResultHandler {

    /**
     * -1 marks that no callback function was passed. Each invoke overwrites the field.
     */
    private int mCallbackRef = -1;

    @Override
    public String getName() {
        return "googlePlayOpenAchievementsView";
    }

    @Override
    public int invoke(final LuaState L) {

        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        final DataManager dataManager = DataManager.getInstance();

        Log.d(dataManager.applicationTag,"Invoking googlePlayOpenAchievementsView");

        // Only a function in argument 1 is saved. Anything else, including no argument, leaves the
        // call without a callback.
        if (L.isFunction(1)) {
            mCallbackRef = CallbackManager.getInstance().SaveCallbackFunction(L, 1);
        } else {
            mCallbackRef = -1;
        }


        if (activity == null || dataManager.gameHelper == null) {
            Log.d(dataManager.applicationTag, "Game Helper is not initialized");

            // With no helper, false is returned and "failed" is reported at once on the calling
            // thread.
            L.pushBoolean(false);

            List<String> data = new ArrayList<String>();
            data.add("failed");

            CallbackManager.getInstance().CallToCallbackFunction(L, mCallbackRef, data, true);

        } else {
            try {

                // The intent lookup and the launch run later on the UI thread, so the boolean
                // returned below cannot show whether they succeeded.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        List<String> data = new ArrayList<String>();
                        try {
                            // The intent comes first: without a connected client (or after a logout
                            // cleared the helper) it throws, and no handler is left registered.
                            Intent intentAchievement = Games.Achievements.getAchievementsIntent(dataManager.gameHelper.mGoogleApiClient);
                            int request = activity.registerActivityResultHandler(GooglePlayOpenAchievementsView.this);
                            // The request code from registration routes this launch's result back
                            // to onHandleActivityResult.
                            activity.startActivityForResult(intentAchievement, request);

                            data.add("opened");
                        } catch (Exception e) {
                            data.add("failed");
                        }

                        CallbackManager.getInstance().CallToCallbackFunction(L, mCallbackRef, data, true);
                    }
                });

            } catch (Exception e) {

                L.pushBoolean(false);

                List<String> data = new ArrayList<String>();
                data.add("failed");

                CallbackManager.getInstance().CallToCallbackFunction(L, mCallbackRef, data, true);
                return 1;
            }

            // true only means the UI-thread work was scheduled.
            L.pushBoolean(true);

        }

        return 1;
    }

    @Override
    public void onHandleActivityResult(CoronaActivity activity, final int requestCode, final int resultCode, Intent data) {

        Log.d(DataManager.getInstance().applicationTag, "open achievements - activity result");

        // Each launch registers again, so the handler is dropped as soon as its result arrives.
        activity.unregisterActivityResultHandler(this);
        // Without a callback no task is queued, and a reconnect-required result disconnects the
        // helper at once.
        if (mCallbackRef != -1) {

            CoronaRuntimeTask task = new CoronaRuntimeTask() {
                @Override
                public void executeUsing(CoronaRuntime runtime) {

                    List<String> data = new ArrayList<String>();
                    data.add("closed");

                    CallbackManager.getInstance().CallToCallbackFunction(runtime.getLuaState(), mCallbackRef, data, false);

                    // For example, if the screen returns RESULT_RECONNECT_REQUIRED, Lua first gets
                    // "closed", and only then is the helper disconnected on the runtime thread.
                    if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED && DataManager.getInstance().gameHelper != null) {
                        DataManager.getInstance().gameHelper.disconnect();
                    }
                }
            };

            activity.getRuntimeTaskDispatcher().send(task);
        } else if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED && DataManager.getInstance().gameHelper != null) {
            DataManager.getInstance().gameHelper.disconnect();
        }
    }
}
