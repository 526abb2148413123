/*
 * Lua function addAdProviderFacebook takes one provider id string and registers it with the shared
 * ad manager on the UI thread. A missing or non-string argument is caught and ends the call with
 * no Lua results.
 */
package plugin.fingersoftsdk.AdProvider;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class AddAdProviderFacebook implements NamedJavaFunction{

	@Override
	public String getName() {
		return "addAdProviderFacebook";
	}

	@Override
	public int invoke(LuaState L){
		if(CoronaEnvironment.getCoronaActivity() != null) {
			Log.d(DataManager.getInstance().applicationTag, "Invoke AddAdProviderFacebook");

			final String provId;

			try {
				provId = L.checkString(1);
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}
			CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Unlike the Admob binding, the ad manager null check runs on the UI thread,
					// when the posted task executes.
					if(DataManager.getInstance().adManager != null) {
						DataManager.getInstance().adManager.addAdProviderFacebook(provId);
					}
				}
			});
		}
		return 0;
	}
}
