/*
 * Lua binding appsFlyerTrackRevenue reports a purchase through the Appsflyer wrapper that the init
 * binding stored in DataManager. It takes a currency, an amount and a product id, plus an optional
 * signature and purchase data. With both optional values present, and verification not disabled by
 * preference, it sends the purchase for receipt verification. Otherwise it tracks the revenue
 * directly and reports "success" to the saved validation callback.
 */
package plugin.fingersoftsdk.AppsFlyer;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.talrira.fsadsdk.advertising.AdManager;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plugin.fingersoftsdk.Manager.CallbackManager;
import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class AppsFlyerTrackRevenue implements NamedJavaFunction {
	@Override
	public String getName() {
		return "appsFlyerTrackRevenue";
	}

	@Override
	public int invoke(LuaState L) {
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if(activity != null) {
			Log.d(DataManager.getInstance().applicationTag, "Invoke "+ getName());
			try {
				String currency = L.checkString(1);
				double revenue = L.checkNumber(2);
				String productIdentifier = L.checkString(3);
				boolean receiptIsValid = false;
				String productSignature = "";
				String purchaseData = "";

				// Both optional arguments must be strings; if only one is, the purchase is treated
				// as having no receipt.
				if (L.isString(4) && L.isString(5)) {
					productSignature = L.checkString(4);
					purchaseData = L.checkString(5);
					receiptIsValid = true;
				}

				final boolean purchaseValid = receiptIsValid;

				// Verification is off only when the stored preference equals 1, and a missing
				// preference reads as 0.
				boolean verificationDisabled = (1 == AdManager.getPrefValueInt(activity, "appsflyer_verification_disabled", 0));
				// The amount is narrowed to float, so a value like 0.99 is passed as the nearest
				// float.
				final float amountTrackRevenue = (float)revenue;
				final String productCurrency = currency;
				final String productId = productIdentifier;

				// Receipt verification is skipped when disabled by preference or when no receipt was passed
				if(DataManager.getInstance().appsFlyer != null) {
					if (verificationDisabled || !purchaseValid) {
						DataManager.getInstance().appsFlyer.trackRevenue(productCurrency, amountTrackRevenue, productId);
						// The validation callback receives "success" here even though no
						// verification took place.
						if(DataManager.getInstance().appsFlyerValidationRef != -1) {
							List<String> temp = new ArrayList<>();
							temp.add("success");
							CallbackManager.getInstance().CallToCallbackFunction(L, DataManager.getInstance().appsFlyerValidationRef, temp, true);
						}
					} else {
						Map<String, Object> eventValues = new HashMap<>();
						eventValues.put("af_revenue", amountTrackRevenue);
						eventValues.put("af_content_type", "category_a");
						eventValues.put("af_content_id", productId);
						eventValues.put("af_currency", productCurrency);
						// The extra values are passed as the map's toString text, e.g.
						// "{af_currency=USD, ...}", whose key order HashMap does not fix. This
						// branch makes no Lua callback itself.
						DataManager.getInstance().appsFlyer.trackRevenueVerification(productSignature, purchaseData, productCurrency, amountTrackRevenue, eventValues.toString());
					}
				}else{
					Log.d(DataManager.getInstance().applicationTag, "Appsflyer is not initialized, please call AppsFlyerInit before calling TrackRevenue");
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return 0;
	}
}
