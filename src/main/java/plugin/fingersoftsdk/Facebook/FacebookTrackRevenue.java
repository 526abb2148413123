/*
 * Records a purchase of a given amount and ISO currency code through the Facebook logger set up by
 * facebookInit, skipping it when facebookInitalized is false.
 */
package plugin.fingersoftsdk.Facebook;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.math.BigDecimal;
import java.util.Currency;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class FacebookTrackRevenue implements NamedJavaFunction {

    @Override
    public String getName() {
        return "facebookTrackRevenue";
    }

    @Override
    public int invoke(LuaState luaState) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

        if (activity == null) return 0;

        Log.d(DataManager.getInstance().applicationTag, "Invoke FacebookTrackRevenue");

        try {
            if (!DataManager.getInstance().facebookInitalized) {
                Log.d(DataManager.getInstance().applicationTag, "Facebook sdk was not enabled. Please run 'facebookInit' first");
            } else {
                Log.d(DataManager.getInstance().applicationTag, "Tracking facebook revenue");

                // Example: facebookTrackRevenue(4.99, "USD") passes BigDecimal.valueOf(4.99). That
                // goes through Double.toString and yields exactly 4.99, rather than the long
                // binary expansion that new BigDecimal(double) would give.
                double amount = luaState.checkNumber(1);
                // Currency.getInstance throws IllegalArgumentException for a string that is not a
                // valid ISO 4217 code, such as "usd" in lower case. The catch prints it and no
                // purchase is logged.
                String currencyCode = luaState.checkString(2);

                DataManager.getInstance().facebookLogger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currencyCode));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

}
