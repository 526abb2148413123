/*
 * Lua function addAdProviderInMobi takes two strings, an account id and then a placement id. It
 * passes them, in that order, to the shared ad manager on the UI thread.
 */
package plugin.fingersoftsdk.AdProvider;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class AddAdProviderInMobi implements NamedJavaFunction{

	@Override
	public String getName() {
		return "addAdProviderInMobi";
	}

	@Override
	public int invoke(LuaState L){
		if(CoronaEnvironment.getCoronaActivity() != null) {
			Log.d(DataManager.getInstance().applicationTag, "Invoke AddAdProviderInMobi");

			final String accId;
			final String placeId;

			// If either argument is not a string, the exception is printed and the call returns 0
			// before anything is posted.
			try {
				accId = L.checkString(1);
				placeId = L.checkString(2);
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}

			CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(DataManager.getInstance().adManager != null) {
						DataManager.getInstance().adManager.addAdProviderInMobi(accId, placeId);
					}
				}
			});
		}
		return 0;
	}
}
