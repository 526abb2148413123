/*
 * Registers a Lua function that reads an integer from its first argument and passes it to the
 * shared ad manager's withXAlignment. It acts only when a Corona activity exists and returns no
 * values to Lua.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class WithXAlignment implements NamedJavaFunction {

    @Override
    public String getName() {
        return "withXAlignment";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke WithXAlignment");
            try {
                // A missing or non-integer argument throws here, so the alignment is left
                // unchanged.
                int value = L.checkInteger(1);
                if (DataManager.getInstance().adManager != null) {
                    DataManager.getInstance().adManager.withXAlignment(value);
                }
            } catch (Exception e) {
                // This also catches exceptions from withXAlignment itself.
                e.printStackTrace();
            }
        }
        return 0;
    }
}
