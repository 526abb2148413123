/*
 * Registers a Lua function that reads an integer from its first argument and passes it as the
 * provider limit to the shared ad manager's withProviderLimit. It acts only when a Corona activity
 * exists and always returns no values to Lua.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class WithProviderLimit implements NamedJavaFunction {

    @Override
    public String getName() {
        return "withProviderLimit";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke WithProviderLimit");
            try {
                // A non-integer argument throws here; the limit is then not applied and the error
                // is printed.
                int value = L.checkInteger(1);
                // With no ad manager set, the value is read and checked but then dropped.
                if (DataManager.getInstance().adManager != null) {
                    DataManager.getInstance().adManager.withProviderLimit(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
