/*
 * Signs the player in to Google Play Games from Lua and reports the outcome to a Lua callback as
 * "onSignInSucceeded", "onSignInFailed" or "onDisconnected". One object serves as both the
 * GameHelper listener and the activity-result handler. invoke stores the callback reference and a
 * runtime task dispatcher in fields that the later listener methods read. The new GameHelper is
 * built on the UI thread and kept in DataManager, where the other Google Play functions use it.
 * Clearing that field on disconnect makes the next call build a fresh helper.
 */
package plugin.fingersoftsdk.GoogleServices;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.List;

import plugin.fingersoftsdk.Manager.CallbackManager;
import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GooglePlayLogin implements NamedJavaFunction, GameHelper.GameHelperListener, Application.ActivityLifecycleCallbacks, CoronaActivity.OnActivityResultHandler {


    /**
     * Registry reference to the callback from the most recent invoke. Each call overwrites it, so
     * only the latest callback hears about later events.
     */
    private int mCallbackRef;
    /**
     * Dispatcher built from the invoking Lua state. The listener methods queue their callback
     * tasks through it instead of touching Lua directly.
     */
    private CoronaRuntimeTaskDispatcher mDispatcher;

    @Override
    public String getName() {
        return "googlePlayLogin";
    }

    @Override
    public int invoke(LuaState L) {

        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {

            // The callback is saved before the state checks, so a call made while a sign-in is
            // under way redirects that attempt's result to this new callback.
            mCallbackRef = CallbackManager.getInstance().SaveCallbackFunction(L, 1);
            final boolean userInitiatedSignIn = L.checkBoolean(2);
            mDispatcher = new CoronaRuntimeTaskDispatcher(L);

            Log.d(DataManager.getInstance().applicationTag, "Invoke googlePlayLogin");

            final DataManager dataManager = DataManager.getInstance();

            if (dataManager.gameHelper != null) {

                // An existing signed-in helper is reused, and the callback is told of success
                // right away through the dispatcher.
                if (dataManager.gameHelper.isSignedIn()) {
                    Log.d(DataManager.getInstance().applicationTag, "Already signed in");
                    onSignInSucceeded();
                    return 0;
                } else if (dataManager.gameHelper.isConnecting()) {
                    Log.d(DataManager.getInstance().applicationTag, "We are trying to signing in");

                    return 0;
                } else {
                    // A helper that is neither signed in nor connecting is dropped and replaced
                    // below.
                    dataManager.gameHelper = null;
                }

            }

            Log.d(dataManager.applicationTag, "Creating an instance of GameHelper");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    
                    dataManager.gameHelper = new GameHelper(activity, GameHelper.CLIENT_GAMES);
                    dataManager.gameHelper.enableDebugLog(dataManager.loggingEnabled);
                    dataManager.gameHelper.setup(GooglePlayLogin.this);

                    // The helper uses this code so the sign-in activity result routes back to
                    // onHandleActivityResult. A registration left by an earlier helper that got
                    // no result is dropped first.
                    activity.unregisterActivityResultHandler(GooglePlayLogin.this);
                    int requestCode = activity.registerActivityResultHandler(GooglePlayLogin.this);
                    dataManager.gameHelper.overrideRequestCode(requestCode);

                    // Lua argument 2 chooses the entry point: false starts the helper through
                    // onStart, true through beginUserInitiatedSignIn.
                    if (!userInitiatedSignIn) {
                        dataManager.gameHelper.onStart(activity);
                    } else {
                        dataManager.gameHelper.beginUserInitiatedSignIn();
                    }
                }
            });
        }

        return 0;
    }

    @Override
    public void onDisconnected() {

        Log.d(DataManager.getInstance().applicationTag, "GameHelper: onDisconnected");

        CoronaRuntimeTask task = new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                List<String> data = new ArrayList<String>();
                data.add("onDisconnected");

                CallbackManager.getInstance().CallToCallbackFunction(runtime.getLuaState(), mCallbackRef, data, true);
            }
        };

        mDispatcher.send(task);

        // The helper is cleared after the task is queued, so the next googlePlayLogin call builds
        // a new one instead of reusing the disconnected instance.
        DataManager.getInstance().gameHelper = null;
    }

    @Override
    public void onHandleActivityResult(CoronaActivity activity, final int requestCode, final int resultCode, Intent data) {
        // Results are forwarded only while a helper exists. Unregistering first means each
        // registered request code serves a single result.
        if (DataManager.getInstance().gameHelper != null) {
            activity.unregisterActivityResultHandler(this);
            DataManager.getInstance().gameHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSignInFailed() {

        Log.d(DataManager.getInstance().applicationTag, "GameHelper: onSignInFailed");

        CoronaRuntimeTask task = new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                List<String> data = new ArrayList<String>();
                data.add("onSignInFailed");

                CallbackManager.getInstance().CallToCallbackFunction(runtime.getLuaState(), mCallbackRef, data, true);
            }
        };

        mDispatcher.send(task);
    }

    @Override
    public void onSignInSucceeded() {

        Log.d(DataManager.getInstance().applicationTag, "GameHelper: onSignInSucceeded");

        CoronaRuntimeTask task = new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                List<String> data = new ArrayList<String>();
                data.add("onSignInSucceeded");

                CallbackManager.getInstance().CallToCallbackFunction(runtime.getLuaState(), mCallbackRef, data, true);
            }
        };

        mDispatcher.send(task);
    }

    /**
     * All seven activity lifecycle hooks are empty.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {


    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
