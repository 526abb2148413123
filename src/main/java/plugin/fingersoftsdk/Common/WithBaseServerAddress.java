/*
 * Registers a Lua function that reads a server address string from its first argument and hands it
 * to the shared ad manager's withBaseServerAddress. It acts only when a Corona activity exists and
 * returns no values to Lua.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

// withBaseServerAddress
public class WithBaseServerAddress implements NamedJavaFunction {

    @Override
    public String getName() {
        return "withBaseServerAddress";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke withBaseServerAddress");
            try {
                // A first argument that checkString rejects throws here, so the address is not
                // set.
                String value = L.checkString(1);
                if (DataManager.getInstance().adManager != null) {
                    DataManager.getInstance().adManager.withBaseServerAddress(value);
                }
            } catch (Exception e) {
                // This also catches failures inside withBaseServerAddress, so they are printed
                // rather than passed on.
                e.printStackTrace();
            }
        }
        return 0;
    }
}
