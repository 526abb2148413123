/*
 * Exposes a Lua function that registers an interstitial ad provider from two ids, one for phones
 * and one for tablets, plus a Lua callback for ad events. invoke reads the arguments on the
 * calling thread and stores the callback in the Lua registry through CallbackManager. It then
 * builds a listener that forwards each of the five ad events to that callback, and posts the
 * registration to the Android UI thread. The callback reference is kept after every event so that
 * later events can still reach it.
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

public class AddInterstitialProviderMoPub implements NamedJavaFunction
{
    @Override
    public String getName()
    {
        // Name under which the Lua side finds this function.
        return "addInterstitialProviderMoPub";
    }

    @Override
    public int invoke(final LuaState luaState)
    {
        // Without a Corona activity no argument is read and nothing is registered.
        if(CoronaEnvironment.getCoronaActivity() != null)
        {
            Log.d(DataManager.getInstance().applicationTag, "Invoke AddInterstitialProviderMoPub");

            // Retrieve provider ids and callback from Lua state.
            final String provIdPhone;
            final String provIdTab;
            final InterstitialListener listener;
            try {
                // checkString throws for a non-string argument. Both ids are read before the
                // callback is saved, so a bad id leaves no registry reference behind.
                provIdPhone = luaState.checkString(1);
                provIdTab = luaState.checkString(2);

                // Registry reference to the function at stack index 3, or -1 when that argument is
                // not a function; every listener method captures this value.
                final int refKey = CallbackManager.getInstance().SaveCallbackFunction(luaState, 3);

                // Arguments sent to the Lua callback. Index 0 is the fixed label "MoPub" and
                // index 1 is overwritten with the event name by each listener method. All five
                // events share this one list.
                final List<String> names= new ArrayList<String>();
                names.add("MoPub");
                names.add("");

                listener = new InterstitialListener()
                {
                    @Override
                    public void onInterstitialDismiss()
                    {
                        Log.d(DataManager.getInstance().applicationTag, "OnInterstitialDismiss");
                        names.set(1, "dismiss");
                        // keepRef is true so the registry entry survives this call and the same
                        // Lua function can also receive later events.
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
                // A bad argument is only printed: Lua gets no error and no provider is added.
                ex.printStackTrace();
                return 0;
            }

            // The registration runs later on the Android UI thread, so invoke returns before the
            // provider exists.
            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // adManager is checked when the runnable runs, not when invoke is called; if
                    // it is null then, the provider is silently not added.
                    if(DataManager.getInstance().adManager != null)
                    {
                        DataManager.getInstance().adManager.addInterstitialProviderMoPub(provIdPhone, provIdTab, listener);
                    }
                }
            });
        }
        // Every path returns 0, so Lua receives no results whether or not registration was queued.
        return 0;
    }
}
