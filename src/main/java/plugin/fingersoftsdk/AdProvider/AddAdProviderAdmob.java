/*
 * Lua function addAdProviderAdmob reads one provider id string from argument 1. When the Corona
 * activity and the shared ad manager both exist, it registers that id with the ad manager on the
 * UI thread. It returns no Lua values.
 */
package plugin.fingersoftsdk.AdProvider;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class AddAdProviderAdmob implements NamedJavaFunction{
	@Override
	public String getName() {
		return "addAdProviderAdmob";
	}

	@Override
	public int invoke(LuaState L){
		if(CoronaEnvironment.getCoronaActivity() != null) {
			Log.d(DataManager.getInstance().applicationTag, "Invoke AddAdProviderAdmob");
			final String provId;

			try {
				provId = L.checkString(1);
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}

			// The ad manager is checked on the Lua thread before posting, so if it is null nothing
			// is queued.
			if(DataManager.getInstance().adManager != null) {
				CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DataManager.getInstance().adManager.addAdProviderAdmob(provId);
					}
				});
			}
		}
		return 0;
	}
}
