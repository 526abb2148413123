/*
 * Wraps android.util.Log for the plug-in; d reads DataManager's flag on every call, so switching
 * logging takes effect at once.
 */
package plugin.fingersoftsdk.Manager;

/**
 * The plug-in's log: debug lines reach android.util.Log only while withLogging has turned
 * DataManager.loggingEnabled on; errors always do.
 */
public class Log
{
    public static void d(String tag, String message)
    {
        if (DataManager.getInstance().loggingEnabled) {
            android.util.Log.d(tag, message);
        }
    }

    public static void e(String tag, String message)
    {
        android.util.Log.e(tag, message);
    }
}
