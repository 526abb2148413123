/*
 * Lua function isPackageInstalled(name) answers true when the Corona activity's PackageManager
 * finds the named package. Otherwise it answers false, and it also answers false when there is no
 * activity.
 */
package plugin.fingersoftsdk.Extra;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class IsPackageInstalled implements NamedJavaFunction {

    @Override
    public String getName() {
        return "isPackageInstalled";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        boolean result = false;

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke IsPackageInstalled");
            try {
                String packageName = L.checkString(1);
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so reaching the next line means the package was found. Any other exception, such
                // as a failed argument check, is printed and the answer stays false.
                activity.getPackageManager().getPackageInfo(packageName, 0);
                result = true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(DataManager.getInstance().applicationTag, "Package not installed");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        L.pushBoolean(result);
        return 1;
    }
}
