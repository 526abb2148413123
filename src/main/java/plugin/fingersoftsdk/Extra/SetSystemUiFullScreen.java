/*
 * Exposes a Lua function that hides the status and navigation bars in sticky immersive mode on the
 * current Corona activity, then briefly requests another orientation and restores the previous
 * one. All window work is posted to the UI thread. The Lua call returns at once with no results,
 * before the change takes effect, and does nothing when no activity exists.
 */
package plugin.fingersoftsdk.Extra;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class SetSystemUiFullScreen implements NamedJavaFunction {
    @Override
    public String getName() {
        return "setSystemUiFullScreen";
    }

    @Override
    public int invoke(LuaState luaState) {
        Log.d(DataManager.getInstance().applicationTag, "Invoke SetSystemUiFullScreen");

        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity != null) {
            // View and window changes must run on the UI thread and invoke may be called from
            // elsewhere, so the Runnable runs later, not within invoke.
            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                public void run() {

                    Log.d(DataManager.getInstance().applicationTag, "Setting UI Flags to FULLSCREEN and HIDE_NAVIGATION");

                    // IMMERSIVE_STICKY lets a swipe reveal the bars temporarily and hides them
                    // again by itself. It only has an effect together with HIDE_NAVIGATION or
                    // FULLSCREEN, which is why all three are combined.
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

                    // Toggle the orientation away and back so the new UI flags are applied
                    switch (activity.getRequestedOrientation()) {
                        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                            Log.d(DataManager.getInstance().applicationTag, "Requested orientation is REVERSE_LANDSCAPE");
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            break;

                        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                            Log.d(DataManager.getInstance().applicationTag, "Requested orientation is LANDSCAPE");
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;

                        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                            Log.d(DataManager.getInstance().applicationTag, "Requested orientation is REVERSE_PORTRAIT");
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            break;

                        // Covers PORTRAIT and every other requested value, such as unspecified or
                        // sensor-based modes. Each of these ends by locking the activity to
                        // PORTRAIT, so a previously free orientation becomes fixed portrait.
                        default:
                            Log.d(DataManager.getInstance().applicationTag, "Setting application to PORTRAIT mode");
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                    }

                }
            });
        }

        return 0;
    }

}
