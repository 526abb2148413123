/*
 * The TalriRa provider is registered from Lua with no arguments. The binding builds a link
 * listener and, when the Corona activity and the ad manager exist, hands the listener to the ad
 * manager on the UI thread. The Lua stack is never read, and no values are returned.
 */
package plugin.fingersoftsdk.AdProvider;

import com.ansca.corona.CoronaEnvironment;
import com.talrira.fsadsdk.advertising.LinkListener;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

/**
 * Lua binding with no arguments. It registers the TalriRa provider together with a link
 * listener.
 */
public class AddAdProviderTalriRa implements NamedJavaFunction {
	@Override
	public String getName() {
		return "addAdProviderTalriRa";
	}

	@Override
	public int invoke(LuaState L) {
		if(CoronaEnvironment.getCoronaActivity() != null) {
			Log.d(DataManager.getInstance().applicationTag, "Invoke AddAdProviderTalriRa");

			// Both listener methods return false for every link URL they receive.
			final LinkListener linkListener = new LinkListener() {

				@Override
				public boolean canShowAdWithLink(String linkUrl) {
					return false;
				}

				@Override
				public boolean clickAdWithLink(String linkUrl) {
					return false;
				}
			};

			// The listener is built even when the ad manager is null, and in that case it is
			// simply discarded.
			if(DataManager.getInstance().adManager != null) {
				CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DataManager.getInstance().adManager.addAdProviderTalriRa(linkListener);
					}
				});
			}
		}
		return 0;
	}
}
