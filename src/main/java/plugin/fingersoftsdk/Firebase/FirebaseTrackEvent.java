/*
 * Logs a Firebase Analytics event from Lua and returns one boolean telling whether the event
 * reached logEvent. Argument 1 names the event. For a fixed set of known names, the following
 * positional string arguments are copied into set parameter keys. Any other name is treated as a
 * custom event, whose optional second argument carries its parameters as text. firebaseInit must
 * have filled DataManager.firebaseAnalytics first, and every failure, including a bad argument,
 * ends as false rather than as a Lua error.
 */
package plugin.fingersoftsdk.Firebase;

import android.os.Bundle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class FirebaseTrackEvent implements NamedJavaFunction {


    @Override
    public String getName() {
        return "firebaseTrackEvent";
    }

    @Override
    public int invoke(LuaState L) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

        // With no activity the result is false and nothing is logged.
        if (activity == null) {
            L.pushBoolean(false);
        } else {

            DataManager dataManager = DataManager.getInstance();
            Log.d(dataManager.applicationTag, "Invoke firebaseTrackEvent");


            // Everything below, including the checkString argument checks, runs inside this try,
            // so a missing or non-string argument yields false instead of raising a Lua error.
            try {
                if (DataManager.getInstance().firebaseAnalytics == null) {
                    Log.d(DataManager.getInstance().applicationTag, "Firebase sdk was not enabled. " +
                            "Please run 'firebaseInit' first");
                    L.pushBoolean(false);
                    return 1;
                }

                Log.d(dataManager.applicationTag, "Tracking firebase event");

                String event = L.checkString(1);
                Bundle bundle = new Bundle();
                boolean is_custom = false;

                // Each known event reads a fixed number of extra arguments. For example,
                // ("post_score", "3", "hero", "1200") stores level "3", character "hero" and score
                // "1200". All values are stored as strings, numbers included.
                switch (event) {
                    // Tutorial events carry no parameters and are logged with an empty bundle.
                    case "tutorial_begin":
                    case "tutorial_complete":
                        break;
                    case "search":
                        bundle.putString("search_term", L.checkString(2));
                        break;
                    case "share":
                    case "select_content":
                        String type = L.checkString(2);
                        String id = L.checkString(3);

                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);

                        break;
                    case "join_group":
                        id = L.checkString(2);

                        bundle.putString(FirebaseAnalytics.Param.GROUP_ID, id);
                        break;
                    case "sign_up":
                        String method_sign_up = L.checkString(2);

                        bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, method_sign_up);
                        break;
                    case "unlock_achievement":
                        String achievement = L.checkString(2);

                        bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, achievement);
                        break;
                    case "spend_virtual_currency":
                        String itemName = L.checkString(2);
                        String virtualCurrencyName = L.checkString(3);
                        String value = L.checkString(4);

                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
                        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, virtualCurrencyName);
                        bundle.putString(FirebaseAnalytics.Param.VALUE, value);

                        break;
                    case "post_score":

                        String level = L.checkString(2);
                        String character = L.checkString(3);
                        String score = L.checkString(4);

                        bundle.putString(FirebaseAnalytics.Param.LEVEL, level);
                        bundle.putString(FirebaseAnalytics.Param.CHARACTER, character);
                        bundle.putString(FirebaseAnalytics.Param.SCORE, score);
                        break;
                    case "level_up":

                        // level_up takes the character before the level, the reverse of
                        // post_score's order.
                        character = L.checkString(2);
                        level = L.checkString(3);

                        bundle.putString(FirebaseAnalytics.Param.CHARACTER, character);
                        bundle.putString(FirebaseAnalytics.Param.LEVEL, level);

                        break;
                    case "present_offer":
                        String item_id = L.checkString(2);
                        String item_name = L.checkString(3);
                        String item_category = L.checkString(4);

                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item_category);
                        break;
                    // Any unlisted name, including a misspelling of a known one, is logged as a
                    // custom event.
                    default:
                        is_custom = true;
                        break;
                }

                if (!is_custom) {

                    Log.d(DataManager.getInstance().applicationTag, "Logging firebase event " + event + " with parameters: " + bundle.toString());
                    DataManager.getInstance().firebaseAnalytics.logEvent(event, bundle); // Finally call firebase track event
                } else {

                    Log.d(DataManager.getInstance().applicationTag, "Logging firebase custom event " + event);

                    // Custom parameters come as "key:value,key:value"
                    if (L.isString(2)) {
                        String[] parameters = L.checkString(2).split(",");

                        for (String parameter : parameters) {

                            // For example, "a:1,b:2" becomes a="1" and b="2". Each piece is split
                            // on every colon and only the first two parts are used, so "a:1:x"
                            // stores a="1". A piece with no colon makes pair[1] throw, and the
                            // call returns false.
                            String[] pair = parameter.split(":");

                            bundle.putString(pair[0], pair[1]);
                        }

                    }

                    // Without a string second argument, the custom event is logged with an empty
                    // bundle.
                    DataManager.getInstance().firebaseAnalytics.logEvent(event, bundle); // Finally call firebase track event
                }

            } catch (Exception ex) {
                // Any exception, whether from the argument checks, a malformed parameter or
                // logEvent itself, is printed and reported to Lua as false.
                ex.printStackTrace();

                L.pushBoolean(false);
                return 1;
            }

            // true only means logEvent returned without throwing.
            L.pushBoolean(true);

        }

        return 1;
    }
}
