/*
 * Creates the shared FirebaseAnalytics instance and stores it in DataManager, where the
 * event-tracking function checks for it before logging anything. It returns no values to Lua, and
 * it does nothing when there is no Corona activity.
 */
package plugin.fingersoftsdk.Firebase;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class FirebaseInit implements NamedJavaFunction {


    @Override
    public String getName() {
        return "firebaseInit";
    }

    @Override
    public int invoke(LuaState L) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {

            DataManager dataManager = DataManager.getInstance();
            Log.d(dataManager.applicationTag, "Invoke FirebaseInit");

            // Repeated calls keep the first instance and only write a log line.
            if (dataManager.firebaseAnalytics == null) {
                Log.d(dataManager.applicationTag, "Initializing firebase");

                dataManager.firebaseAnalytics = FirebaseAnalytics.getInstance(activity);

            } else Log.d(dataManager.applicationTag, "Firebase was already initialized");

        }

        // Every path returns zero values, so Lua gets no sign of whether initialization took
        // place.
        return 0;
    }
}
