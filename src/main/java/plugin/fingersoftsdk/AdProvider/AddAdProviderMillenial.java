/*
 * Lua function addAdProviderMillenial reads a provider id string from argument 1 and registers it
 * with the shared ad manager on the UI thread. It returns no values to Lua.
 */
package plugin.fingersoftsdk.AdProvider;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class AddAdProviderMillenial implements NamedJavaFunction{

	@Override
	public String getName() {
		return "addAdProviderMillenial";
	}

	@Override
	public int invoke(LuaState L){
		if(CoronaEnvironment.getCoronaActivity() != null) {
			Log.d(DataManager.getInstance().applicationTag, "Invoke AddAdProviderMillenial");

			final String provId;

			try {
				provId = L.checkString(1);
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}

			// When no ad manager exists yet, the call is dropped with no log and is not retried
			// later.
			if(DataManager.getInstance().adManager != null) {
				CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DataManager.getInstance().adManager.addAdProviderMillenial(provId);
					}
				});
			}
		}
		return 0;
	}
}
