/*
 * Registers a Lua function that reads a string from its first argument and passes it to the shared
 * ad manager's withOverridingProviderString. It acts only when a Corona activity exists and
 * returns no values to Lua.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class WithOverridingProviderString implements NamedJavaFunction {

    @Override
    public String getName() {
        return "withOverridingProviderString";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke WithOverridingProviderString");
            try {
                // If checkString rejects the argument, it throws here and the override is not
                // passed on.
                String value = L.checkString(1);
                if (DataManager.getInstance().adManager != null) {
                    DataManager.getInstance().adManager.withOverridingProviderString(value);
                }
            } catch (Exception e) {
                // Failures from withOverridingProviderString land here as well and are only
                // printed.
                e.printStackTrace();
            }
        }
        return 0;
    }
}
