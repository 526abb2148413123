/*
 * Registers a Lua function that reads an integer group id and asks the shared ad manager to show a
 * video ad for that group on the Android UI thread. If there is no Corona activity or no ad
 * manager, the call does nothing, and it always returns no values to Lua.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

// showVideoAdEvenIfAdFree
public class ShowVideoAdEvenIfAdFree implements NamedJavaFunction {

    @Override
    public String getName() {
        return "showVideoAdEvenIfAdFree";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke ShowVideoAdEvenIfAdFree");
            final int groupId;
            try {
                // The group id is read here on the calling thread and held in a final local, so
                // the Runnable only uses the captured value.
                groupId = L.checkInteger(1);
            } catch (Exception e) {
                e.printStackTrace();
                // A missing or rejected first argument stops the call here, so no ad request is
                // posted.
                return 0;
            }
            if (DataManager.getInstance().adManager != null) {
                // Only the argument read is inside the try, so an exception thrown inside run() is
                // not caught in this method.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        DataManager.getInstance().adManager.showVideoAdEvenIfAdFree(groupId);
                    }
                });
            }
        }
        return 0;
    }
}
