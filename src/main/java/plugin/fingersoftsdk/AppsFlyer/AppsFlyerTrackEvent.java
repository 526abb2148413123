/*
 * Lua binding appsFlyerTrackEvent takes an event name and a string of comma-separated key:value
 * pairs. It turns the pairs into a map with numeric values typed as numbers and sends the map
 * through the shared Appsflyer wrapper. If that wrapper has not been created, the event is only
 * logged and dropped.
 */
package plugin.fingersoftsdk.AppsFlyer;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class AppsFlyerTrackEvent implements NamedJavaFunction {

	private static boolean isDouble(String str)
	{
		boolean result = false;
		try
		{
			// Double.parseDouble also accepts forms such as "1e3" or "NaN", so these count as
			// numbers.
			Double.parseDouble(str);
			result = true;
		}
		catch( NumberFormatException e )
		{
			result = false;
		}
		return result;
	}

	private static boolean isInt(String str)
	{
		boolean result = false;
		try
		{
			Integer.parseInt(str);
			result = true;
		}
		catch( NumberFormatException e )
		{
			result = false;
		}
		return result;
	}

	@Override
	public String getName() {
		return "appsFlyerTrackEvent";
	}

	@Override
	public int invoke(LuaState L) {
		if(CoronaEnvironment.getCoronaActivity() != null) {
			Log.d(DataManager.getInstance().applicationTag, "Invoke "+ getName());
			try {
				String eventName = L.checkString(1);
				String values = L.checkString(2);

				Map<String, Object> eventValues = new HashMap<>();

				// values come as "key:value,key:value"
				String[] pairs = values.split(",");
				for(String pair : pairs){
					// Only the first two parts of each pair are used, so "level:3:x" stores
					// level=3. A pair without a colon throws on keyValue[1], and the catch then
					// returns without tracking anything; an empty values string ends the same way.
					String[] keyValue = pair.split(":");
					String keyName = keyValue[0];
					String keyValueData = keyValue[1];

					// A whole number is stored as an Integer, another number as a Double; anything
					// else stays a String.
					if (isInt(keyValueData)) {
						// isInt is tested first, so "5" becomes Integer 5, while "5.5", or
						// "3000000000", which overflows int, becomes a Double.
						eventValues.put(keyName, Integer.parseInt(keyValueData));
					} else if (isDouble(keyValueData)) {
						eventValues.put(keyName, Double.parseDouble(keyValueData));
					} else {
						eventValues.put(keyName, keyValueData);
					}
				}

				if(DataManager.getInstance().appsFlyer != null){
					Log.d(DataManager.getInstance().applicationTag, "Tracking event: " + eventName + " with values: " + eventValues.toString());
					DataManager.getInstance().appsFlyer.trackEvent(eventName, eventValues);
				}else{
					Log.d(DataManager.getInstance().applicationTag, "Appsflyer is not initialized, please call appsFlyerTrackEvent before calling TrackRevenue");
				}
			}catch (Exception e){
				e.printStackTrace();
				return 0;
			}
		}

		return 0;
	}

}
