/*
 * Process-wide singleton holding state shared by the plugin's Lua functions: the log tag, the ad
 * manager and other service objects, plus a few flags and integer values. The fields are public
 * and mutable with no locking. The provider functions read adManager here and skip registration
 * while it is null.
 */
package plugin.fingersoftsdk.Manager;

import com.facebook.appevents.AppEventsLogger;
import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.statistics.Appsflyer;
import com.google.firebase.analytics.FirebaseAnalytics;

import plugin.fingersoftsdk.GoogleServices.GameHelper;

public class DataManager
{
    private static DataManager ourInstance = new DataManager();

    /**
     * Log tag used by every provider function's debug messages.
     */
    public String applicationTag = "FSAdJavaWrapper";

    public AdManager adManager = null;
    public Appsflyer appsFlyer = null;
    /**
     * Starts at -1, the same value SaveCallbackFunction returns when no function was saved.
     */
    public int appsFlyerValidationRef = -1;
    public GameHelper gameHelper = null;
    public boolean facebookInitalized = false;
    public AppEventsLogger facebookLogger = null;
    public boolean loggingEnabled = false;
    public FirebaseAnalytics firebaseAnalytics = null;
    public int snapshotSaveRequest = -1;

    public static DataManager getInstance() {
        return ourInstance;
    }

    private DataManager() {
    }
}
