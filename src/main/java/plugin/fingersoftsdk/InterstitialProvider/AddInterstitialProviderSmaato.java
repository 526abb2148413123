/*
 * Exposes a Lua function that registers an interstitial provider from a publisher id and a space
 * id, together with a Lua function that receives its ad events. Arguments are read and the
 * callback saved on the calling thread; a listener built here turns each ad event into a call to
 * that Lua function. Registration with the shared ad manager is then posted to the Android UI
 * thread. On any argument error the call ends early with nothing registered.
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

public class AddInterstitialProviderSmaato implements NamedJavaFunction
{
    @Override
    public String getName()
    {
        return "addInterstitialProviderSmaato";
    }

    @Override
    public int invoke(final LuaState luaState)
    {
        // No Corona activity means the call does nothing and returns 0.
        if(CoronaEnvironment.getCoronaActivity() != null)
        {
            Log.d(DataManager.getInstance().applicationTag, "Invoke AddInterstitialProviderSmaato");

            // Retrieve publisher id, space id and callback from Lua state.
            final String pubId;
            final String spaceId;
            final InterstitialListener listener;
            try {
                // checkString throws on a non-string, which sends control to the catch block
                // before any callback is stored.
                pubId = luaState.checkString(1);
                spaceId = luaState.checkString(2);

                // Saves a registry reference to argument 3, or gets -1 when it is not a function.
                final int refKey = CallbackManager.getInstance().SaveCallbackFunction(luaState, 3);

                // Callback arguments: index 0 stays "Smaato", and index 1 is replaced by the event
                // name, so a load reaches Lua as the two strings "Smaato" and "loaded".
                final List<String> names= new ArrayList<String>();
                names.add("Smaato");
                names.add("");
                listener = new InterstitialListener()
                {
                    @Override
                    public void onInterstitialDismiss()
                    {
                        Log.d(DataManager.getInstance().applicationTag, "OnInterstitialDismiss");
                        names.set(1, "dismiss");
                        // The reference is kept (true) because the listener may fire many events
                        // over its life.
                        CallbackManager.getInstance().CallToCallbackFunction(luaState, refKey, names, true);
                    }

                    @Override
                    public void onInterstitialFailed()
                    {
                        Log.d(DataManager.getInstance().applicationTag, "OnInterstitialFailed");
                        names.set(1, "failed");
                        CallbackManager.getInstance().CallToCallbackFunction(luaState, refKey, names, true);
                    }

                    @Override
                    public void onInterstitialInteract()
                    {
                        Log.d(DataManager.getInstance().applicationTag, "OnInterstitialInteract");
                        names.set(1, "interact");
                        CallbackManager.getInstance().CallToCallbackFunction(luaState, refKey, names, true);
                    }

                    @Override
                    public void onInterstitialLoaded()
                    {
                        Log.d(DataManager.getInstance().applicationTag, "OnInterstitialLoaded");
                        names.set(1, "loaded");
                        CallbackManager.getInstance().CallToCallbackFunction(luaState, refKey, names, true);
                    }

                    @Override
                    public void onInterstitialShow()
                    {
                        Log.d(DataManager.getInstance().applicationTag, "OnInterstitialShow");
                        names.set(1, "show");
                        CallbackManager.getInstance().CallToCallbackFunction(luaState, refKey, names, true);
                    }
                };
            }
            catch (Exception ex)
            {
                // Failures are printed only; the Lua caller sees no error.
                ex.printStackTrace();
                return 0;
            }

            // The ad manager is touched only on the UI thread.
            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null adManager at run time skips registration without any message.
                    if(DataManager.getInstance().adManager != null)
                    {
                        DataManager.getInstance().adManager.addInterstitialProviderSmaato(pubId, spaceId, listener);
                    }
                }
            });
        }
        return 0;
    }
}
