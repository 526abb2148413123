/*
 * Registers a Lua function that reads a package name string from its first argument and passes it
 * to the shared ad manager's withTestPackageName. It acts only when a Corona activity exists and
 * returns no values to Lua.
 */
package plugin.fingersoftsdk.Common;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

// withTestPackageName
public class WithTestPackageName implements NamedJavaFunction {

    @Override
    public String getName() {
        return "withTestPackageName";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke WithTestPackageName");
            String value;
            try {
                value = L.checkString(1);
            } catch (Exception e) {
                e.printStackTrace();
                // Only the argument read is guarded, so a rejected argument returns early.
                return 0;
            }
            if (DataManager.getInstance().adManager != null) {
                // Unlike the other setters, this call sits outside the try, so an exception thrown
                // by withTestPackageName is not caught in this method.
                DataManager.getInstance().adManager.withTestPackageName(value);
            }
        }
        return 0;
    }
}
