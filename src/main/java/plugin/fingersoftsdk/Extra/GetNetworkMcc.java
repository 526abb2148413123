/*
 * Gives Lua the mobile country code of the network the phone is registered on, as an integer read
 * from Android's TelephonyManager, without using the ad manager.
 */
package plugin.fingersoftsdk.Extra;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GetNetworkMcc implements NamedJavaFunction {

    @Override
    public String getName() {
        return "getNetworkMcc";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        int result = 0;

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke GetNetworkMcc");
            TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator is "MCC" + "MNC" digits, or empty when unknown.
            String operator = telephony == null ? null : telephony.getNetworkOperator();
            // Only the first three characters are parsed, so an operator of "310260" yields 310. A
            // missing telephony service, a null operator or one shorter than three characters
            // leaves the result at 0.
            if (operator != null && operator.length() >= 3) {
                result = Integer.parseInt(operator.substring(0, 3));
            }
        }
        L.pushInteger(result);
        return 1;
    }
}
