/*
 * Initialises the Facebook SDK once and stores an app-events logger in DataManager, where the
 * event and revenue functions read it. Whether it runs depends on the "facebook_enabled" app
 * setting, which is read only once the ad manager exists. facebookInitalized records the outcome
 * for the other functions to check. An optional boolean first Lua argument turns on verbose SDK
 * logging.
 */
package plugin.fingersoftsdk.Facebook;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.talrira.fsadsdk.advertising.ApplicationSettings;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class FacebookInit implements NamedJavaFunction {
    @Override
    public String getName() {
        return "facebookInit";
    }

    @Override
    public int invoke(LuaState luaState) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

        if (activity == null) return 0;

        Log.d(DataManager.getInstance().applicationTag, "Invoke FacebookInit");

        try {
            boolean enabled = true;

            // With no ad manager the setting is not consulted and the SDK is enabled by default.
            // Otherwise a stored 0 disables it, and any other value, or a missing one (default 1),
            // enables it.
            if (DataManager.getInstance().adManager == null) {
                Log.d(DataManager.getInstance().applicationTag, "AdManager was not initalized yet, inializing facebook without settings");
            } else {
                enabled = ApplicationSettings.getValueInt(activity, "facebook_enabled", 1) != 0;
            }

            // A non-null logger marks an earlier successful init. Repeated calls then change
            // nothing, even if the setting has since been turned off.
            if (DataManager.getInstance().facebookLogger != null) {
                Log.d(DataManager.getInstance().applicationTag, "Facebook was already initialized");
            } else if (enabled) {
                Log.d(DataManager.getInstance().applicationTag, "Initalizing faceobook sdk");
                DataManager.getInstance().facebookInitalized = true;

                FacebookSdk.sdkInitialize(activity);
                Log.d(DataManager.getInstance().applicationTag, "Facebook application id: " + FacebookSdk.getApplicationId());

                // checkBoolean with a default accepts a missing argument, so facebookInit() with
                // no arguments leaves debug logging off.
                boolean debug = luaState.checkBoolean(1, false);
                if (debug) {
                    Log.d(DataManager.getInstance().applicationTag, "Enabling facebook logging");
                    FacebookSdk.setIsDebugEnabled(true);
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
                }

                AppEventsLogger.activateApp(activity.getApplication());
                DataManager.getInstance().facebookLogger = AppEventsLogger.newLogger(activity);
            } else {
                Log.d(DataManager.getInstance().applicationTag, "Facebook sdk is disabled by settings");
                DataManager.getInstance().facebookInitalized = false;
            }
        } catch (Exception ex) {
            // Failures are only printed; the Lua caller sees no error and receives no return
            // value.
            ex.printStackTrace();
        }

        return 0;
    }

}
