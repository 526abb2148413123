/*
 * Reports to Lua whether the device has a connected active network. It reads Android's
 * ConnectivityManager directly and does not use the ad manager, and it returns false when there is
 * no Corona activity.
 */
package plugin.fingersoftsdk.Extra;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class CheckNetworkConnection implements NamedJavaFunction {

    @Override
    public String getName() {
        return "checkNetworkConnection";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        boolean result = false;

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke CheckNetworkConnection");
            ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Each lookup may yield null. A missing connectivity service and a missing active
            // network both give false, as does a network that exists but is not connected, so only
            // a live connection returns true.
            NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
            result = network != null && network.isConnected();
        }
        L.pushBoolean(result);
        return 1;
    }
}
