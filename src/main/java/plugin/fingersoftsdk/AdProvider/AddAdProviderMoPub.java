/*
 * Lua function addAdProviderMoPub takes two strings, provId and tabId, and hands both to the
 * shared ad manager on the UI thread.
 */
package plugin.fingersoftsdk.AdProvider;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class AddAdProviderMoPub implements NamedJavaFunction {

	@Override
	public String getName() {
		return "addAdProviderMoPub";
	}

	@Override
	public int invoke(LuaState L){
		if(CoronaEnvironment.getCoronaActivity() != null) {
			Log.d(DataManager.getInstance().applicationTag, "Invoke AddAdProviderMoPub");

			final String provId;
			final String tabId;

			// Both arguments must be strings. If either check throws, neither value is used and
			// the call returns 0.
			try {
				provId = L.checkString(1);
				tabId = L.checkString(2);
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}
			if(DataManager.getInstance().adManager != null) {
				CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DataManager.getInstance().adManager.addAdProviderMoPub(provId, tabId);
					}
				});
			}
		}
		return 0;
	}
}
