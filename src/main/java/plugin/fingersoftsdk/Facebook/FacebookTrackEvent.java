/*
 * Sends a named app event to the Facebook logger stored by facebookInit, building its parameter
 * Bundle from the extra Lua arguments. The first argument picks the event. For each recognised
 * standard event name, the following positional arguments are read with fixed types and stored
 * under fixed parameter keys. Any other name is logged as a custom event with no parameters.
 * Nothing is sent until facebookInit has set facebookInitalized.
 */
package plugin.fingersoftsdk.Facebook;

import android.os.Bundle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class FacebookTrackEvent implements NamedJavaFunction {
    @Override
    public String getName() {
        return "facebookTrackEvent";
    }

    @Override
    public int invoke(LuaState luaState) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

        if (activity == null) return 0;

        Log.d(DataManager.getInstance().applicationTag, "Invoke FacebookTrackEvent");

        try {
            // The flag, not the logger, is checked. facebookInit sets it, and it is false when the
            // SDK was disabled by settings.
            if (!DataManager.getInstance().facebookInitalized) {
                Log.d(DataManager.getInstance().applicationTag, "Facebook sdk was not enabled. Please run 'facebookInit' first");
            } else {
                Log.d(DataManager.getInstance().applicationTag, "Tracking facebook event");
                // checkString raises a Lua error when argument 1 is missing or cannot be read as a
                // string. The catch below swallows it, so the event is silently skipped.
                String event = luaState.checkString(1);

                Bundle eventAttributes = new Bundle();
                boolean customEvent = false;

                // A switch on a String compares with equals, so names are case-sensitive:
                // "FB_MOBILE_RATE" falls to the default branch and is sent as a custom event
                // without parameters.
                switch (event) {
                    case "fb_mobile_complete_registration":
                        String registrationMethod = luaState.checkString(2);

                        eventAttributes.putString("fb_registration_method", registrationMethod);
                        break;
                    case "fb_mobile_search":
                        String contentType = luaState.checkString(2);
                        String contentQuery = luaState.checkString(3);
                        boolean successStatus = luaState.checkBoolean(4);

                        eventAttributes.putString("fb_content_type", contentType);
                        eventAttributes.putString("fb_search_string", contentQuery);
                        eventAttributes.putBoolean("fb_success", successStatus);
                        break;
                    // Example: facebookTrackEvent("fb_mobile_rate", "song", "track7", 5) gives a
                    // Bundle of fb_content_type=song, fb_content_id=track7 and
                    // fb_max_rating_value=5. A non-number fourth argument makes checkInteger
                    // throw, and nothing is logged.
                    case "fb_mobile_rate":
                        String contentTypeRate = luaState.checkString(2);
                        String contentIdRate = luaState.checkString(3);
                        int totalRateValue = luaState.checkInteger(4);

                        eventAttributes.putString("fb_content_type", contentTypeRate);
                        eventAttributes.putString("fb_content_id", contentIdRate);
                        eventAttributes.putInt("fb_max_rating_value", totalRateValue);
                        break;
                    case "fb_mobile_tutorial_completion":
                        boolean successTutorial = luaState.checkBoolean(2);
                        String contentIdTutorial = luaState.checkString(3);

                        eventAttributes.putBoolean("fb_success", successTutorial);
                        eventAttributes.putString("fb_content_id", contentIdTutorial);
                        break;
                    // These three event names fall through to one branch and take the same three
                    // string arguments: content type, content id and currency.
                    case "fb_mobile_add_to_wishlist":
                    case "fb_mobile_add_to_cart":
                    case "fb_mobile_content_view":
                        String addContentType = luaState.checkString(2);
                        String addContentId = luaState.checkString(3);
                        String addCurrency = luaState.checkString(4);

                        eventAttributes.putString("fb_content_type", addContentType);
                        eventAttributes.putString("fb_content_id", addContentId);
                        eventAttributes.putString("fb_currency", addCurrency);
                        break;
                    // Takes five arguments after the name in exactly this order; the Lua side must
                    // pass them positionally.
                    case "fb_mobile_initiated_checkout":
                        String checkoutContentTypes = luaState.checkString(2);
                        String checkoutContentIds = luaState.checkString(3);
                        int numItems = luaState.checkInteger(4);
                        boolean hasPaymentInfo = luaState.checkBoolean(5);
                        String currencyCheckout = luaState.checkString(6);

                        eventAttributes.putString("fb_content_type", checkoutContentTypes);
                        eventAttributes.putString("fb_content_id", checkoutContentIds);
                        eventAttributes.putInt("fb_num_items", numItems);
                        eventAttributes.putBoolean("fb_payment_info_available", hasPaymentInfo);
                        eventAttributes.putString("fb_currency", currencyCheckout);
                        break;
                    case "fb_mobile_add_payment_info":
                        boolean successAddPayment = luaState.checkBoolean(2);

                        eventAttributes.putBoolean("fb_success", successAddPayment);
                        break;
                    case "fb_mobile_level_achieved":
                        String level = luaState.checkString(2);

                        eventAttributes.putString("fb_level", level);
                        break;
                    case "fb_mobile_achievement_unlocked":
                        String description = luaState.checkString(2);

                        eventAttributes.putString("fb_description", description);
                        break;
                    case "fb_mobile_spent_credits":
                        String spentContentType = luaState.checkString(2);
                        String spentContentId = luaState.checkString(3);

                        eventAttributes.putString("fb_content_type", spentContentType);
                        eventAttributes.putString("fb_content_id", spentContentId);
                        break;
                    // For unknown names the empty Bundle goes unused, and any extra Lua arguments
                    // are ignored.
                    default:
                        customEvent = true;
                        break;
                }

                if (!customEvent) {
                    Log.d(DataManager.getInstance().applicationTag, "Logging event " + event + " with parameters: " + eventAttributes.toString());
                    // Relies on the logger stored by facebookInit. If it is null, the resulting
                    // exception is caught below and nothing is sent.
                    DataManager.getInstance().facebookLogger.logEvent(event, eventAttributes);
                } else {
                    Log.d(DataManager.getInstance().applicationTag, "Logging custom event " + event);
                    DataManager.getInstance().facebookLogger.logEvent(event);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

}
