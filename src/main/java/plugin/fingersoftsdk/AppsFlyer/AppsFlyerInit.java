/*
 * AppsFlyer is set up once from Lua: argument 1 is the developer key, argument 2 a callback for
 * attribution events, and an optional function at argument 3 a callback for purchase validation.
 * Two listeners forward each SDK event to the saved Lua callbacks. The Appsflyer wrapper is built
 * on the UI thread and stored in DataManager, where the track-event and track-revenue bindings
 * look for it. The validation callback reference is stored in DataManager too, so the revenue
 * binding can report to it.
 */
package plugin.fingersoftsdk.AppsFlyer;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.talrira.fsadsdk.statistics.Appsflyer;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import plugin.fingersoftsdk.Manager.CallbackManager;
import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class AppsFlyerInit implements NamedJavaFunction {
	@Override
	public String getName() {
		return "appsFlyerInit";
	}

	@Override
	public int invoke(LuaState L) {
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

		if(activity != null) {
			Log.d(DataManager.getInstance().applicationTag, "Invoke AppsFlyerInit");
			try {
				String devKey = L.checkString(1);

				// Only a call that finds the field null does any work, and later calls just log.
				// The field is assigned inside the UI-thread task below, not here.
				if (DataManager.getInstance().appsFlyer == null) {
					Log.d(DataManager.getInstance().applicationTag, "AppsFlyerInit creating new instance for AppFlyer");
					final int refKey = CallbackManager.getInstance().SaveCallbackFunction(L,2);
					// A value of -1 means no validation callback was given, and the listener below
					// tests for it.
					int validationRef = -1;

					if(L.isFunction(3)) {
						validationRef = CallbackManager.getInstance().SaveCallbackFunction(L, 3);
						DataManager.getInstance().appsFlyerValidationRef = validationRef;
					}
					// One list is shared by all four conversion callbacks. Index 0 is always
					// "AppsFlyer", and index 1 is overwritten with the event name before each
					// call, e.g. ["AppsFlyer", "dataloaded"]. The conversion data maps and error
					// messages are not forwarded to Lua.
					final List<String> names = new ArrayList<>();
					names.add("AppsFlyer");
					names.add("");

					AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
						@Override
						public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
							Log.d(DataManager.getInstance().applicationTag, "onInstallConversionDataLoaded");
							names.set(1, "dataloaded");
							CallbackManager.getInstance().CallToCallbackFunction(L, refKey, names, true);
						}

						@Override
						public void onInstallConversionFailure(String errorMessage) {
							Log.d(DataManager.getInstance().applicationTag, "onInstallConversionFailure");
							names.set(1, "conversionfailure");
							CallbackManager.getInstance().CallToCallbackFunction(L, refKey, names, true);
						}

						@Override
						public void onAppOpenAttribution(Map<String, String> conversionData) {
							Log.d(DataManager.getInstance().applicationTag, "onAppOpenAttribution");
							names.set(1, "openattribution");
							CallbackManager.getInstance().CallToCallbackFunction(L, refKey, names, true);
						}

						@Override
						public void onAttributionFailure(String errorMessage) {
							Log.d(DataManager.getInstance().applicationTag, "onAttributionFailure");
							names.set(1, "attributionfailure");
							CallbackManager.getInstance().CallToCallbackFunction(L, refKey, names, true);
						}
					};

					final int validationRefKey = validationRef;
					AppsFlyerInAppPurchaseValidatorListener listener = new AppsFlyerInAppPurchaseValidatorListener() {
						@Override
						public void onValidateInApp() {
							Log.d(DataManager.getInstance().applicationTag, "onValidateInApp");
							if(validationRefKey != -1) {
								// Each validation result is sent as a one-element list, "success"
								// or "failed", and only when a callback was saved.
								List<String> temp = new ArrayList<>();
								temp.add("success");
								CallbackManager.getInstance().CallToCallbackFunction(L, validationRefKey, temp, true);
							}
						}

						@Override
						public void onValidateInAppFailure(String errorMessage) {
							Log.d(DataManager.getInstance().applicationTag, "onValidateInAppFailure");
							if(validationRefKey != -1) {
								List<String> temp = new ArrayList<>();
								temp.add("failed");
								CallbackManager.getInstance().CallToCallbackFunction(L, validationRefKey, temp, true);
							}
						}
					};

					final AppsFlyerInAppPurchaseValidatorListener finalListener = listener;
					CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Setting the field here is what makes the wrapper visible to the
							// other AppsFlyer bindings.
							DataManager.getInstance().appsFlyer = new Appsflyer(activity, devKey, conversionListener, finalListener);
							//Disable AppsFlyer's own debug log when logging is off
							if(!DataManager.getInstance().loggingEnabled)
								AppsFlyerLib.getInstance().setDebugLog(false);
						}
					});
				}else{
					Log.d(DataManager.getInstance().applicationTag, "AppsFlyerInit Appsflyer was already initialized");
				}
			}catch (Exception e){
				// Any exception thrown in the try, such as one from a non-string developer key, is
				// printed, and the call still returns 0.
				e.printStackTrace();
			}
		}
		return 0;
	}
}
