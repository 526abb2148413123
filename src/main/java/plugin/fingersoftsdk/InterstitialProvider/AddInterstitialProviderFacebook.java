/*
 * Lets a Lua script add a Facebook interstitial provider by id. invoke saves the Lua callback,
 * wraps it in an InterstitialListener, and posts the registration with DataManager's ad manager to
 * the UI thread. Each ad event the listener receives goes to the saved callback as a two-item list
 * of "Facebook" and the event name.
 */
package plugin.fingersoftsdk.InterstitialProvider;

import com.ansca.corona.CoronaEnvironment;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialListener;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.List;

import plugin.fingersoftsdk.Manager.CallbackManager;
import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class AddInterstitialProviderFacebook implements NamedJavaFunction{

	@Override
	public String getName() {
		return "addInterstitialProviderFacebook";
	}

	@Override
	public int invoke(final LuaState luaState) {
		// Returning 0 from invoke means no values are pushed back to Lua, here and on the other
		// exits.
		if(CoronaEnvironment.getCoronaActivity() == null) {
			return 0;
		}
		Log.d(DataManager.getInstance().applicationTag, "Invoke AddInterstitialProviderFacebook");
		final String provId;
		final InterstitialListener listener;
		try {
			provId = luaState.checkString(1);
			// The callback at index 2 is stored and later addressed by refKey, because the Lua
			// stack only holds it during this call.
			final int refKey = CallbackManager.getInstance().SaveCallbackFunction(luaState, 2);
			final List<String> names = new ArrayList<>();
			names.add("Facebook");
			names.add("");
			listener =new InterstitialListener() {

				@Override
				public void onInterstitialShow() {
					Log.d(DataManager.getInstance().applicationTag, "OnInterstitialShow");
					names.set(1, "show");
					CallbackManager.getInstance().CallToCallbackFunction(luaState, refKey, names, true);
				}

				@Override
				public void onInterstitialLoaded() {
					Log.d(DataManager.getInstance().applicationTag, "OnInterstitialLoaded");
					names.set(1, "loaded");
					CallbackManager.getInstance().CallToCallbackFunction(luaState, refKey, names, true);
				}

				@Override
				public void onInterstitialInteract() {
					Log.d(DataManager.getInstance().applicationTag, "OnInterstitialInteract");
					names.set(1, "interact");
					CallbackManager.getInstance().CallToCallbackFunction(luaState, refKey, names, true);
				}

				@Override
				public void onInterstitialFailed() {
					Log.d(DataManager.getInstance().applicationTag, "OnInterstitialFailed");
					// A failed load reaches Lua through the same callback, as ["Facebook",
					// "failed"].
					names.set(1, "failed");
					CallbackManager.getInstance().CallToCallbackFunction(luaState, refKey, names, true);
				}

				@Override
				public void onInterstitialDismiss() {
					Log.d(DataManager.getInstance().applicationTag, "OnInterstitialDismiss");
					names.set(1, "dismiss");
					CallbackManager.getInstance().CallToCallbackFunction(luaState, refKey, names, true);
				}
			};

		}catch(Exception e) {
			// Because this path returns, provId and listener are definitely assigned below, as the
			// final captures in the runnable require.
			e.printStackTrace();
			return 0;
		}

		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(DataManager.getInstance().adManager != null) {
					DataManager.getInstance().adManager.addInterstitialProviderFacebook(provId, listener);
				}
			}
		});

		return 0;
	}

}
