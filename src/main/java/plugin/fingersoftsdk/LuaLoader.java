/*
 * Connects a Lua app on the Corona runtime to a native ad manager and to a set of analytics,
 * tracking and game-services helpers. When Lua requires the plugin, invoke registers a table of
 * Java functions under the library name it is given. Lua's init call then builds a full-screen
 * overlay layout on the UI thread, creates the AdManager inside it, and reports progress through a
 * saved Lua callback. Shared state lives in the DataManager singleton, which the lifecycle hooks
 * here pause, resume and tear down. The runtime listener added in the constructor is what drives
 * those hooks.
 */
package plugin.fingersoftsdk;

import android.widget.RelativeLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.IFSAdSdkListener;
import com.talrira.fsadsdk.advertising.LinkListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.List;

import plugin.fingersoftsdk.AdProvider.AddAdProviderAdmob;
import plugin.fingersoftsdk.AdProvider.AddAdProviderFacebook;
import plugin.fingersoftsdk.AdProvider.AddAdProviderTalriRa;
import plugin.fingersoftsdk.AdProvider.AddAdProviderInMobi;
import plugin.fingersoftsdk.AdProvider.AddAdProviderInneractive;
import plugin.fingersoftsdk.AdProvider.AddAdProviderMillenial;
import plugin.fingersoftsdk.AdProvider.AddAdProviderMoPub;
import plugin.fingersoftsdk.AdProvider.AddAdProviderSmaato;
import plugin.fingersoftsdk.AppsFlyer.AppsFlyerInit;
import plugin.fingersoftsdk.AppsFlyer.AppsFlyerTrackEvent;
import plugin.fingersoftsdk.AppsFlyer.AppsFlyerTrackRevenue;
import plugin.fingersoftsdk.Common.AskRating;
import plugin.fingersoftsdk.Common.CanShowAds;
import plugin.fingersoftsdk.Common.CanShowPromotion;
import plugin.fingersoftsdk.Common.DisablePopupDialogs;
import plugin.fingersoftsdk.Common.EnableAdFreeMode;
import plugin.fingersoftsdk.Common.EnableVideoAds;
import plugin.fingersoftsdk.Common.HasPromotions;
import plugin.fingersoftsdk.Common.HasVideoCampaigns;
import plugin.fingersoftsdk.Common.HideAds;
import plugin.fingersoftsdk.Common.HideDebugWindow;
import plugin.fingersoftsdk.Common.InTestMode;
import plugin.fingersoftsdk.Common.IsLimitAdTrackingEnabled;
import plugin.fingersoftsdk.Common.IsStarted;
import plugin.fingersoftsdk.Common.LoadInterstitial;
import plugin.fingersoftsdk.Common.LoadInterstitialEvenIfAdFree;
import plugin.fingersoftsdk.Common.Manage;
import plugin.fingersoftsdk.Common.ShowAds;
import plugin.fingersoftsdk.Common.ShowCrossPromotion;
import plugin.fingersoftsdk.Common.ShowEula;
import plugin.fingersoftsdk.Common.ShowInterstitial;
import plugin.fingersoftsdk.Common.ShowInterstitialEvenIfAdFree;
import plugin.fingersoftsdk.Common.ShowVideoAd;
import plugin.fingersoftsdk.Common.ShowVideoAdEvenIfAdFree;
import plugin.fingersoftsdk.Common.Start;
import plugin.fingersoftsdk.Common.Stop;
import plugin.fingersoftsdk.Common.TrackPageView;
import plugin.fingersoftsdk.Common.WithAdvertisingId;
import plugin.fingersoftsdk.Common.WithAnalyticsProvider;
import plugin.fingersoftsdk.Common.WithBaseServerAddress;
import plugin.fingersoftsdk.Common.WithGetRequest;
import plugin.fingersoftsdk.Common.WithLogging;
import plugin.fingersoftsdk.Common.WithMarketVariation;
import plugin.fingersoftsdk.Common.WithOverridingProviderString;
import plugin.fingersoftsdk.Common.WithProviderLimit;
import plugin.fingersoftsdk.Common.WithTestPackageName;
import plugin.fingersoftsdk.Common.WithTuneTracking;
import plugin.fingersoftsdk.Common.WithXAlignment;
import plugin.fingersoftsdk.Common.WithYAlignment;
import plugin.fingersoftsdk.Common.WithoutAds;
import plugin.fingersoftsdk.Extra.CheckNetworkConnection;
import plugin.fingersoftsdk.Extra.GetAdManagerState;
import plugin.fingersoftsdk.Extra.GetAdditionalParameters;
import plugin.fingersoftsdk.Extra.GetAdvertisingId;
import plugin.fingersoftsdk.Extra.GetBaseAddress;
import plugin.fingersoftsdk.Extra.GetBestSampleRate;
import plugin.fingersoftsdk.Extra.GetCurrentAdProviderName;
import plugin.fingersoftsdk.Extra.GetCurrentVersionCode;
import plugin.fingersoftsdk.Extra.GetNetworkMcc;
import plugin.fingersoftsdk.Extra.GetPackageName;
import plugin.fingersoftsdk.Extra.GetPlatformName;
import plugin.fingersoftsdk.Extra.GetPrefValueInt;
import plugin.fingersoftsdk.Extra.GetPrefValueString;
import plugin.fingersoftsdk.Extra.GetProviderShowLimit;
import plugin.fingersoftsdk.Extra.GetSettingsInt;
import plugin.fingersoftsdk.Extra.GetSettingsString;
import plugin.fingersoftsdk.Extra.GetSimMcc;
import plugin.fingersoftsdk.Extra.GetStartCountWithVersion;
import plugin.fingersoftsdk.Extra.GetStartUpCount;
import plugin.fingersoftsdk.Extra.GetXAlignment;
import plugin.fingersoftsdk.Extra.GetYAlignment;
import plugin.fingersoftsdk.Extra.IsPackageInstalled;
import plugin.fingersoftsdk.Extra.Locale;
import plugin.fingersoftsdk.Extra.RegisterLifecycleCallback;
import plugin.fingersoftsdk.Extra.SetSystemUiFullScreen;
import plugin.fingersoftsdk.Facebook.FacebookInit;
import plugin.fingersoftsdk.Facebook.FacebookTrackEvent;
import plugin.fingersoftsdk.Facebook.FacebookTrackRevenue;
import plugin.fingersoftsdk.Firebase.FirebaseInit;
import plugin.fingersoftsdk.Firebase.FirebaseTrackEvent;
import plugin.fingersoftsdk.GoogleServices.GooglePlayIncrementAchievement;
import plugin.fingersoftsdk.GoogleServices.GooglePlayIsConnected;
import plugin.fingersoftsdk.GoogleServices.GooglePlayLoadAchievements;
import plugin.fingersoftsdk.GoogleServices.GooglePlayLogin;
import plugin.fingersoftsdk.GoogleServices.GooglePlayLogout;
import plugin.fingersoftsdk.GoogleServices.GooglePlayOpenAchievementsView;
import plugin.fingersoftsdk.GoogleServices.GooglePlaySnapshot;
import plugin.fingersoftsdk.GoogleServices.GooglePlayUnlockAchievement;
import plugin.fingersoftsdk.InterstitialProvider.AddInterstitialProviderAdMob;
import plugin.fingersoftsdk.InterstitialProvider.AddInterstitialProviderChartboost;
import plugin.fingersoftsdk.InterstitialProvider.AddInterstitialProviderFacebook;
import plugin.fingersoftsdk.InterstitialProvider.AddInterstitialProviderInMobi;
import plugin.fingersoftsdk.InterstitialProvider.AddInterstitialProviderInneractive;
import plugin.fingersoftsdk.InterstitialProvider.AddInterstitialProviderLeadBolt;
import plugin.fingersoftsdk.InterstitialProvider.AddInterstitialProviderMillenial;
import plugin.fingersoftsdk.InterstitialProvider.AddInterstitialProviderMoPub;
import plugin.fingersoftsdk.InterstitialProvider.AddInterstitialProviderSmaato;
import plugin.fingersoftsdk.Manager.CallbackManager;
import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;
import plugin.fingersoftsdk.VideoAdProvider.AddVideoAdProviderAdColony;
import plugin.fingersoftsdk.VideoAdProvider.AddVideoAdProviderChartboost;
import plugin.fingersoftsdk.VideoAdProvider.AddVideoAdProviderNativeX;
import plugin.fingersoftsdk.VideoAdProvider.AddVideoAdProviderSupersonic;
import plugin.fingersoftsdk.VideoAdProvider.AddVideoAdProviderUnity;
import plugin.fingersoftsdk.VideoAdProvider.AddVideoAdProviderVungle;

/**
 * Serves two roles: it is the JavaFunction Corona calls to load the plugin, and it is the runtime
 * listener that receives app lifecycle events.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    
    //*****************************************************************************
    // Layout

    private RelativeLayout layout = null;
 
    //*****************************************************************************

    @SuppressWarnings("unused")
    private static final String EVENT_NAME = "init";
	/**
	 * Holds a Lua registry reference, with -1 meaning no reference is held; onExiting releases it
	 * and sets it back to -1.
	 */
	private int fListener = -1;

    /** Create an instance of the loader. */
    public LuaLoader() {
        // Registering here, rather than in init, means the suspend, resume and exit hooks are
        // wired up as soon as the loader exists, even if Lua never calls init.
        CoronaEnvironment.addRuntimeListener(this);
    }

    /** Exposes init() to Lua under the name "init". */
    private class InitWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            // Delegates to the outer instance so that init can write the loader's layout field
            // rather than state on this wrapper.
            return LuaLoader.this.init(L);
        }
    }

    /**
     * Expects a Lua function at stack position 1 and returns no values to Lua. Progress reaches
     * Lua only through that function: it receives "initialized" once the AdManager has been built,
     * and "managed" when the ad SDK reports that it has finished initializing.
     */
    public int init(final LuaState L) {
        Log.d(DataManager.getInstance().applicationTag, "Call from init");

        // The callback is stored under a key instead of being read from the stack later, because
        // both callbacks run after init has returned and the Lua stack has moved on; the same key
        // serves both calls.
        final int luaFunctionReferenceKey = CallbackManager.getInstance().SaveCallbackFunction(L, 1);

        // Views must be created on the UI thread, so all setup is posted there and init returns
        // before any of it runs.
        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

                // If no activity is available, nothing is built, DataManager.adManager stays as it
                // was, and the saved callback is never called.
                if (coronaActivity != null) {

                    // Create new layout for ads and lua.
                    layout = new RelativeLayout(coronaActivity);
                    // Making the layout fill its parent in both directions gives the ad manager
                    // the whole screen to position ads in.
                    layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    // addContentView places the layout on top of the existing Corona content
                    // without replacing it, so Lua rendering stays visible beneath the ads.
                    coronaActivity.addContentView(layout, layout.getLayoutParams());

                    // Ad sdk listener
                    IFSAdSdkListener adSdkListener = new IFSAdSdkListener() {
                        @Override
                        public void onFSAdSdkInitialized() {

                            // The SDK may report from any thread, so the call back into Lua is
                            // posted to the UI thread, the same thread that delivers the
                            // "initialized" callback.
                            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(DataManager.getInstance().applicationTag, "AdManager initialized (after manage call), call from listener on ui");
                                    List<String> strings = new ArrayList<String>();
                                    strings.add("managed");
                                    // The same saved key is reused, so the Lua function passed to
                                    // init receives both status strings and must tell them apart
                                    // by the first value.
                                    CallbackManager.getInstance().CallToCallbackFunction(L, luaFunctionReferenceKey, strings, true);
                                }
                            });

                        }
                    };

                    // Both hooks only log and return false, whatever link URL is passed in.
                    LinkListener linkListener = new LinkListener() {
                        @Override
                        public boolean canShowAdWithLink(String linkUrl) {
                            Log.d(DataManager.getInstance().applicationTag, "canShowAdWithLink");
                            return false;
                        }

                        @Override
                        public boolean clickAdWithLink(String linkUrl) {
                            Log.d(DataManager.getInstance().applicationTag, "clickAdWithLink");
                            return false;
                        }
                    };

                    // Storing the manager in the singleton is what turns on the lifecycle handling
                    // below; until this line runs, onSuspended, onResumed and onExiting skip the
                    // ad manager.
                    DataManager.getInstance().adManager = new AdManager(coronaActivity, layout, linkListener, adSdkListener);

                    Log.d(DataManager.getInstance().applicationTag, "AdManager ready for manage call");
                    List<String> strings = new ArrayList<String>();
                    strings.add("initialized");
                    // Reports that the manager exists and the next step can be requested; the log
                    // text ties the later "managed" notice to that manage call.
                    CallbackManager.getInstance().CallToCallbackFunction(L, luaFunctionReferenceKey, strings, true);

                }
            }
        });

        // Zero results means the Lua call to init yields nothing directly; callers must wait for
        // the callback.
        return 0;
    }

    /**
     * Corona calls this when Lua requires the plugin. It builds one instance of each exposed
     * function and publishes them as a single library table.
     */
    @Override
    public int invoke(LuaState L) {
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
            new InitWrapper(),

                    new AddAdProviderAdmob(), new AddAdProviderFacebook(), new AddAdProviderTalriRa(), new AddAdProviderInMobi(),
                    new AddAdProviderInneractive(), new AddAdProviderMillenial(), new AddAdProviderMoPub(), 
                    new AddAdProviderSmaato(), 

                    new AddInterstitialProviderAdMob(), new AddInterstitialProviderChartboost(), new AddInterstitialProviderFacebook(),
                    new AddInterstitialProviderInMobi(), new AddInterstitialProviderInneractive(), new AddInterstitialProviderLeadBolt() , 
                    new AddInterstitialProviderMillenial(), new AddInterstitialProviderMoPub(), new AddInterstitialProviderSmaato(),
                    
                    new AddVideoAdProviderAdColony(), new AddVideoAdProviderChartboost(), new AddVideoAdProviderNativeX(),
                    new AddVideoAdProviderSupersonic(), new AddVideoAdProviderUnity(), new AddVideoAdProviderVungle(),

                    new InTestMode(), new WithOverridingProviderString(), new WithBaseServerAddress(),
                    
                    new Manage(), new ShowAds(), new WithLogging(), new HideAds(),
                    
                    new CanShowAds(), new CanShowPromotion(), new AskRating(), new DisablePopupDialogs(), new CanShowAds(), new CanShowPromotion(), new EnableAdFreeMode(),
                    new EnableVideoAds(), new HasPromotions(), new HasVideoCampaigns(), new HideAds(), new HideDebugWindow(), new IsLimitAdTrackingEnabled(),
                    new LoadInterstitial(), new LoadInterstitialEvenIfAdFree(), new ShowInterstitial(), new ShowInterstitialEvenIfAdFree(),
                    new Start(), new Stop(), new TrackPageView(), new WithAdvertisingId(), new WithAnalyticsProvider(),
                    new WithGetRequest(), new WithMarketVariation(), new WithoutAds(), new WithProviderLimit(), new WithTuneTracking(), new WithXAlignment(),
                    new WithYAlignment(),

                    new CheckNetworkConnection(), new GetAdditionalParameters(), new GetAdManagerState(), new GetAdvertisingId(), new GetBaseAddress(),
                    new GetCurrentAdProviderName(), new GetCurrentVersionCode(), new GetNetworkMcc(), new GetPackageName(), new GetPlatformName(),
                    new GetPrefValueInt(), new GetPrefValueString(), new GetSettingsInt(), new GetSettingsString(), new GetProviderShowLimit(),
                    new GetSimMcc(), new GetStartCountWithVersion(), new GetStartUpCount(), new GetXAlignment(), new GetYAlignment(), new Locale(),
                    new IsStarted(),

                    new ShowVideoAd(), new ShowVideoAdEvenIfAdFree(), new ShowCrossPromotion(), new WithTestPackageName(),

                    new AppsFlyerInit(), new AppsFlyerTrackEvent(), new AppsFlyerTrackRevenue(), new FacebookInit(), new FacebookTrackEvent(), new FacebookTrackRevenue(), new ShowEula(),
                    
                    new SetSystemUiFullScreen(), new IsPackageInstalled(), new GetBestSampleRate(), new RegisterLifecycleCallback(),
                    
                    new GooglePlayLogin(), new GooglePlayIsConnected(), new GooglePlayLogout(), new GooglePlayLoadAchievements(), new GooglePlayIncrementAchievement(),
                    new GooglePlayUnlockAchievement(), new GooglePlayOpenAchievementsView(), new GooglePlaySnapshot(),
                    
                    new FirebaseInit(), new FirebaseTrackEvent(),
        };

        // The first argument is the library name the loader was invoked with, so the table is
        // registered under whatever name the caller asked for.
        String libName = L.toString( 1 );
        // JNLua's register builds a table holding each function under its getName() value and
        // leaves that table on top of the stack.
        L.register(libName, luaFunctions);

        // Returning 1 hands the table that register left on the stack back to the caller as the
        // module value.
        return 1;
    }

    /**
     * No work is needed at load time, because the ad manager is created only when Lua calls init.
     */
    @Override
    public void onLoaded(CoronaRuntime runtime) {
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
    	// The null check covers suspensions that happen before init has built the manager, or
    	// after onExiting has cleared it.
    	if ( DataManager.getInstance().adManager != null) {
            DataManager.getInstance().adManager.onPause();
        }
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
    	// Resume needs both a manager and a live activity; if either is missing, the manager is
    	// not resumed.
    	if ( DataManager.getInstance().adManager != null) {
            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

            if (coronaActivity != null) {
                // The current activity is fetched again at resume time instead of reusing the one
                // from init, so the manager receives whichever activity is live now.
                DataManager.getInstance().adManager.onResume(coronaActivity);
            }
        }
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
    	// Each service is released and its singleton field set to null, so a later init or service
    	// setup in a new runtime finds no leftover objects from this one.
    	if ( DataManager.getInstance().adManager != null) {
            DataManager.getInstance().adManager.onDestroy();
            DataManager.getInstance().adManager = null;
        }

        if ( DataManager.getInstance().appsFlyer != null) {
            DataManager.getInstance().appsFlyer = null;
            // The validation reference goes back to -1 together with the object, following the
            // same convention as fListener, so the no-reference marker and the null object stay
            // consistent.
            DataManager.getInstance().appsFlyerValidationRef = -1;
        }

        if ( DataManager.getInstance().facebookLogger != null) {
            DataManager.getInstance().facebookLogger = null;
            // The initialized flag is cleared together with the logger, so the flag never reports
            // true once the logger is gone.
            DataManager.getInstance().facebookInitalized = false;
        }

        if ( DataManager.getInstance().firebaseAnalytics != null) {
            // Only the reference is dropped here; no shutdown call is made on this object before
            // it is released.
            DataManager.getInstance().firebaseAnalytics = null;
        }

        if ( DataManager.getInstance().gameHelper != null ) {
            // The helper is disconnected before its reference is dropped, since after that point
            // nothing here could reach it to close the connection.
            DataManager.getInstance().gameHelper.disconnect();
            DataManager.getInstance().gameHelper = null;
        }

        // Remove the Lua listener reference.
        CoronaLua.deleteRef( runtime.getLuaState(), fListener );
        // Set back to -1 after the registry reference is deleted, so the field again records that
        // no reference is held.
        fListener = -1;
    }
}
