/*
 * Registers a Lua function that takes a page name string from its first argument and passes it to
 * the shared ad manager's trackPageView. This only happens when both a Corona activity and an ad
 * manager exist, and the function returns no values to Lua.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

// trackPageView
public class TrackPageView implements NamedJavaFunction {

    @Override
    public String getName() {
        return "trackPageView";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke TrackPageView");
            try {
                // If checkString rejects the first argument, it throws here and nothing is
                // tracked.
                String pageName = L.checkString(1);
                if (DataManager.getInstance().adManager != null) {
                    DataManager.getInstance().adManager.trackPageView(pageName);
                }
            } catch (Exception e) {
                // This catch also covers exceptions from trackPageView itself, so any failure is
                // printed and the function still returns 0.
                e.printStackTrace();
            }
        }

        return 0;
    }
}
