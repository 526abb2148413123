/*
 * Lua function addAdProviderSmaato reads a publisher id and the two ids adIdPhone and adIdTab. It
 * passes all three to the shared ad manager on the UI thread.
 */
package plugin.fingersoftsdk.AdProvider;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class AddAdProviderSmaato implements NamedJavaFunction{
	@Override
	public String getName() {
		return "addAdProviderSmaato";
	}

	@Override
	public int invoke(LuaState L){
		if(CoronaEnvironment.getCoronaActivity() != null) {
			Log.d(DataManager.getInstance().applicationTag, "Invoke AddAdProviderSmaato");

			final String pubId;
			final String adIdPhone;
			final String adIdTab;

			// The three strings come from Lua arguments 1 to 3 in order, and any non-string ends
			// the call before anything is posted.
			try {
				pubId = L.checkString(1);
				adIdPhone = L.checkString(2);
				adIdTab = L.checkString(3);
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}

			// The ad manager must already exist when the Lua call runs; otherwise the arguments
			// are discarded.
			if(DataManager.getInstance().adManager != null) {
				CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DataManager.getInstance().adManager.addAdProviderSmaato(pubId, adIdPhone, adIdTab);
					}
				});
			}
		}
		return 0;
	}
}
