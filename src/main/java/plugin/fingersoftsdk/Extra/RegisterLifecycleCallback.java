/*
 * Bridges Android activity lifecycle events to a Lua callback. invoke stores the Lua function
 * passed as the first argument, then registers one application-wide listener. Each of its seven
 * handlers passes a one-element list naming the event ("created", "paused", "savedstate" and so
 * on) to that stored function through CallbackManager. Every handler shares the stored reference
 * and the captured LuaState for as long as the listener stays registered. Each instance of this
 * class registers at most once, guarded by a flag.
 */
package plugin.fingersoftsdk.Extra;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.List;

import plugin.fingersoftsdk.Manager.CallbackManager;
import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class RegisterLifecycleCallback implements NamedJavaFunction {
    /**
     * Set only after a listener has been registered, so a call that returns early (no activity or
     * no CallbackManager) leaves it false and a later call can still register.
     */
    private boolean initalized = false;

    @Override
    public String getName() {
        return "registerLifecycleCallback";
    }

    @Override
    public int invoke(final LuaState luaState) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

        // Returning 0 pushes no results back to Lua. Once registration has succeeded, repeat calls
        // are ignored, so the first function passed is the one that keeps receiving events.
        if (activity == null || CallbackManager.getInstance() == null || initalized) return 0;

        Log.d(DataManager.getInstance().applicationTag, "Invoke registerLifecycleCallback");

        // Stack index 1 is the Lua function argument. The returned int is the reference each
        // handler hands back to CallToCallbackFunction; it is final so the anonymous class can
        // capture it.
        final int functionRef = CallbackManager.getInstance().SaveCallbackFunction(luaState, 1);

        // Registered on the Application, so these handlers fire for every activity of the app, not
        // only the Corona one. The activity parameter is never inspected.
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d(DataManager.getInstance().applicationTag, "LifeCycle listener: onActivityCreated");

                List<String> keys = new ArrayList<String>();
                keys.add("created");

                // The manager is looked up again on each event rather than cached, so an event
                // arriving while getInstance returns null is dropped instead of throwing.
                if (CallbackManager.getInstance() != null)
                    CallbackManager.getInstance().CallToCallbackFunction(luaState, functionRef, keys, true);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(DataManager.getInstance().applicationTag, "LifeCycle listener: onActivityDestroyed");

                List<String> keys = new ArrayList<String>();
                keys.add("destroyed");

                if (CallbackManager.getInstance() != null)
                    CallbackManager.getInstance().CallToCallbackFunction(luaState, functionRef, keys, true);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(DataManager.getInstance().applicationTag, "LifeCycle listener: onActivityPaused");

                List<String> keys = new ArrayList<String>();
                keys.add("paused");

                if (CallbackManager.getInstance() != null)
                    CallbackManager.getInstance().CallToCallbackFunction(luaState, functionRef, keys, true);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(DataManager.getInstance().applicationTag, "LifeCycle listener: onActivityResumed");

                List<String> keys = new ArrayList<String>();
                keys.add("resumed");

                if (CallbackManager.getInstance() != null)
                    CallbackManager.getInstance().CallToCallbackFunction(luaState, functionRef, keys, true);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.d(DataManager.getInstance().applicationTag, "LifeCycle listener: onActivitySaveInstanceState");

                List<String> keys = new ArrayList<String>();
                keys.add("savedstate");

                if (CallbackManager.getInstance() != null)
                    CallbackManager.getInstance().CallToCallbackFunction(luaState, functionRef, keys, true);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d(DataManager.getInstance().applicationTag, "LifeCycle listener: onActivityStarted");

                List<String> keys = new ArrayList<String>();
                keys.add("started");

                if (CallbackManager.getInstance() != null)
                    CallbackManager.getInstance().CallToCallbackFunction(luaState, functionRef, keys, true);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d(DataManager.getInstance().applicationTag, "LifeCycle listener: onActivityStopped");

                List<String> keys = new ArrayList<String>();
                keys.add("stopped");

                if (CallbackManager.getInstance() != null)
                    CallbackManager.getInstance().CallToCallbackFunction(luaState, functionRef, keys, true);
            }
        };

        // The flag is set after this call, so if registration throws, the flag stays false.
        activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
        initalized = true;

        return 0;
    }
}
