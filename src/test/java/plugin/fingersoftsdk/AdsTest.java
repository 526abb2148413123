/*
 * Robolectric tests of the Corona plug-in's ad functions, all called from Lua through require.
 * setUp clears the shared DataManager, starts a Corona activity and defines the Lua globals fs,
 * status, events and onAd; onAd appends "provider event" to events. Helpers read the TextViews in
 * the newest ad layout, click one, run Lua with only due tasks processed, and compare events. Most
 * tests follow the plug-in's order: init, then configuration and provider calls, then manage, then
 * start and show calls.
 */
package plugin.fingersoftsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.ApplicationSettings;

import host.RunExample;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import plugin.fingersoftsdk.Manager.DataManager;

/** The ad part of plugin.fingersoftsdk (jobs 1-8 and 15), driven from Lua through require. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Kept so tests can pause, resume and destroy the activity and watch the ad manager's state
     * follow.
     */
    private ActivityController<CoronaActivity> game;

    @Before
    public void setUp() {
        // DataManager is a singleton that outlives each test, so its ad manager and logging flag
        // are cleared before a new activity starts.
        DataManager.getInstance().adManager = null;
        DataManager.getInstance().loggingEnabled = false;
        game = RunExample.start(null);
        RunExample.lua("fs = require 'plugin.fingersoftsdk'\nstatus = {}\nevents = {}\n"
                + "function onAd(provider, event) events[#events + 1] = provider .. ' ' .. event end");
    }

    /** init, then the given Lua, then manage. */
    private static void initAndManage(String config) {
        // The init callback appends each status string it receives, so the order of statuses can
        // be asserted as a comma list.
        RunExample.lua("fs.init(function(s) status[#status + 1] = s end)");
        // The configuration runs in the same chunk as manage and before it, while the ad manager
        // is still in the created state.
        RunExample.lua(config + "\nfs.manage()");
    }

    private static SharedPreferences prefs(String name) {
        return CoronaEnvironment.getCoronaActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The layout the latest init added for ads. */
    private static ViewGroup adLayout() {
        ViewGroup content = CoronaEnvironment.getCoronaActivity().findViewById(android.R.id.content);
        // Each init adds its own layout as the last child of the content view, so after a second
        // init this returns the newer one.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    /** The texts of what the ad layout shows, joined with ';'. */
    private static String shown() {
        StringBuilder texts = new StringBuilder();
        // Every child is cast to TextView, so any other view type would throw; an empty layout
        // gives "".
        for (int i = 0; i < adLayout().getChildCount(); i++) {
            texts.append(i > 0 ? ";" : "").append(((TextView) adLayout().getChildAt(i)).getText());
        }
        return texts.toString();
    }

    /** The user clicks the shown ad with the given text (closing it). */
    private static void click(String text) {
        for (int i = 0; i < adLayout().getChildCount(); i++) {
            TextView view = (TextView) adLayout().getChildAt(i);
            // contentEquals compares with the view's CharSequence directly, so a styled or
            // non-String text still matches.
            if (text.contentEquals(view.getText())) {
                view.performClick();
                // Settling after the click lets the ad's close and its callbacks run before the
                // caller checks events.
                RunExample.settle();
                return;
            }
        }
        fail("not shown: " + text + " in " + shown());
    }

    /** Runs Lua and only what is due now, so a full-screen ad is still up (it closes after a time). */
    private static void luaNow(final String code) {
        // The chunk is loaded under the name "=now" and called with no arguments and no results on
        // the runtime's task dispatcher.
        CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(runtime -> {
            runtime.getLuaState().load(new ByteArrayInputStream(code.getBytes(StandardCharsets.UTF_8)), "=now");
            runtime.getLuaState().call(0, 0);
        });
        // Delayed tasks such as the full-screen ad's timed close stay queued, so shown() still
        // finds the ad.
        ShadowLooper.idleMainLooper();
    }

    private static void assertEvents(String expected) {
        // The second assert argument is the actual list, so a failing run reports what was
        // recorded.
        RunExample.lua("assert(table.concat(events, ',') == '" + expected + "', table.concat(events, ','))");
    }

    @Test
    public void requireGivesEveryFunctionAndInitReportsInitializedThenManaged() {
        RunExample.lua("for _, name in ipairs({'init', 'addInterstitialProviderInMobi', 'askRating', 'canShowAds',\n"
                + "'canShowPromotion', 'disablePopupDialogs', 'enableAdFreeMode', 'enableVideoAds', 'hasPromotions',\n"
                + "'hasVideoCampaigns', 'hideAds', 'hideDebugWindow', 'inTestMode', 'isLimitAdTrackingEnabled', 'isStarted',\n"
                + "'loadInterstitial', 'loadInterstitialEvenIfAdFree', 'manage', 'showAds', 'showCrossPromotion', 'showEula',\n"
                + "'showInterstitial', 'showInterstitialEvenIfAdFree', 'showVideoAd', 'checkNetworkConnection',\n"
                + "'getAdManagerState', 'getAdditionalParameters', 'getAdvertisingId', 'getBaseAddress', 'getBestSampleRate',\n"
                + "'getCurrentAdProviderName', 'getCurrentVersionCode', 'getNetworkMcc', 'getPackageName', 'getPlatformName',\n"
                + "'getPrefValueInt', 'getPrefValueString', 'getProviderShowLimit', 'getSettingsInt', 'getSettingsString',\n"
                + "'getSimMcc', 'getStartCountWithVersion', 'getStartUpCount', 'getXAlignment', 'getYAlignment',\n"
                + "'isPackageInstalled', 'locale'}) do assert(type(fs[name]) == 'function', name) end");
        // Inside the configuration, after init but before manage, only 'initialized' has been
        // reported.
        initAndManage("assert(table.concat(status, ',') == 'initialized')");
        RunExample.lua("assert(table.concat(status, ',') == 'initialized,managed', table.concat(status, ','))");
    }

    @Test
    public void configurationBeforeManageIsReadBack() {
        // A stored limit_ad_tracking of 1 in the ad manager's preferences is what makes
        // isLimitAdTrackingEnabled true below.
        prefs(AdManager.PREFERENCES).edit().putInt("limit_ad_tracking", 1).commit();
        // The advertising id is '' until withAdvertisingId is called, and the state is 'created'
        // until manage runs.
        initAndManage("fs.inTestMode()\nfs.withBaseServerAddress('https://ads.test/')\nfs.withXAlignment(1)\n"
                + "fs.withYAlignment(2)\nfs.withProviderLimit(3)\nassert(fs.getAdvertisingId() == '')\nfs.withAdvertisingId()\n"
                + "assert(fs.getAdManagerState() == 'created')");
        // Test mode puts a debug view first in the ad layout; hideDebugWindow later leaves the
        // layout empty.
        assertTrue(shown(), shown().startsWith("debug"));
        // The id has 36 characters and is the same on a second call; on a first start both start
        // counters are 1.
        RunExample.lua("assert(fs.getAdManagerState() == 'managed' and fs.getBaseAddress() == 'https://ads.test/')\n"
                + "assert(fs.getXAlignment() == 1 and fs.getYAlignment() == 2 and fs.getProviderShowLimit() == 3)\n"
                + "local id = fs.getAdvertisingId()\nassert(#id == 36 and fs.getAdvertisingId() == id and fs.isLimitAdTrackingEnabled())\n"
                + "assert(fs.getStartUpCount() == 1 and fs.getStartCountWithVersion() == 1)\nfs.hideDebugWindow()");
        assertEquals("", shown());
    }

    @Test
    public void providersOfEachKindReachTheAdManager() {
        // With AdColony listed in video_campaigns, the zone registered with 3 has campaigns and
        // zone 1 has none.
        prefs(ApplicationSettings.PREFERENCES).edit().putString("video_campaigns", "AdColony").commit();
        initAndManage("fs.addAdProviderAdmob('a')\nfs.addAdProviderSmaato('p', 'phone', 'tab')\n"
                + "fs.withOverridingProviderString('Smaato')\nfs.addInterstitialProviderMoPub('phone', 'tab', onAd)\n"
                + "fs.addInterstitialProviderInMobi('im', onAd)\nfs.addVideoAdProviderAdColony('opt', 'app', 'zone', 3)\n"
                + "fs.enableVideoAds()");
        // The overriding provider string makes Smaato current even though Admob was added first.
        RunExample.lua("fs.start()\nassert(fs.getCurrentAdProviderName() == 'Smaato')\n"
                + "assert(fs.hasVideoCampaigns(3) and not fs.hasVideoCampaigns(1))\nfs.loadInterstitial()");
        // Each call runs as its own chunk, so the events of one show are settled before the next
        // load.
        RunExample.lua("fs.showInterstitial()");
        // Without a provider limit each provider shows once, then the next one takes its turn.
        RunExample.lua("fs.loadInterstitial()");
        assertEvents("MoPub loaded,MoPub show,MoPub dismiss,InMobi loaded");
    }

    @Test
    public void bannersFollowStartStopShowHideAndAdFree() {
        initAndManage("fs.addAdProviderAdmob('a')");
        RunExample.lua("assert(not fs.isStarted())\nfs.start()\nassert(fs.isStarted() and fs.canShowAds())");
        // After start, the first banner provider's view is the only thing shown.
        assertEquals("Admob banner", shown());
        RunExample.lua("fs.hideAds()");
        assertEquals("", shown());
        RunExample.lua("fs.showAds()");
        assertEquals("Admob banner", shown());
        RunExample.lua("fs.stop()\nassert(not fs.isStarted())");
        assertEquals("", shown());
        // Ad-free mode wins over start: canShowAds is false and no provider is current.
        RunExample.lua("fs.start()\nfs.enableAdFreeMode()\nassert(not fs.canShowAds() and fs.getCurrentAdProviderName() == '')");
        assertEquals("", shown());

        // A second init adds a fresh layout; withoutAds before start keeps even the Facebook
        // banner away.
        initAndManage("fs.addAdProviderFacebook('f')\nfs.withoutAds()\nfs.start()");
        RunExample.lua("assert(not fs.canShowAds())");
        assertEquals("", shown());
    }

    @Test
    public void interstitialEventsReachTheProviderCallback() {
        initAndManage("fs.addInterstitialProviderAdMob('id', onAd)");
        // Showing before any load yields 'AdMob failed', the first recorded event.
        RunExample.lua("fs.showInterstitial()");
        RunExample.lua("fs.loadInterstitial()");
        // luaNow keeps the interstitial on screen so it can be clicked; the click adds interact
        // and dismiss.
        luaNow("fs.showInterstitial()");
        assertEquals("AdMob interstitial", shown());
        click("AdMob interstitial");
        assertEvents("AdMob failed,AdMob loaded,AdMob show,AdMob interact,AdMob dismiss");
    }

    @Test
    public void adFreeStopsAdsButNotTheEvenIfAdFreeCalls() {
        prefs(ApplicationSettings.PREFERENCES).edit().putString("video_campaigns", "Unity").commit();
        initAndManage("fs.addInterstitialProviderFacebook('id', onAd)\nfs.addVideoAdProviderUnity('u', 1)\n"
                + "fs.enableVideoAds()\nfs.enableAdFreeMode()");
        // In ad-free mode these three calls record no event and show nothing.
        RunExample.lua("fs.loadInterstitial()\nfs.showInterstitial()\nfs.showVideoAd(1)");
        assertEquals("", shown());
        RunExample.lua("assert(#events == 0)\nfs.loadInterstitialEvenIfAdFree()");
        RunExample.lua("fs.showInterstitialEvenIfAdFree()");
        // The video is checked while still up; only the Facebook interstitial was given onAd, so
        // the video adds no event.
        luaNow("fs.showVideoAdEvenIfAdFree(1)");
        assertEquals("Unity video", shown());
        assertEvents("Facebook loaded,Facebook show,Facebook dismiss");
    }

    @Test
    public void videoAdsPlayWhenEnabledAndACampaignIsThere() {
        initAndManage("fs.addVideoAdProviderVungle('v', 2)");
        // Enabling video ads is not enough while no campaign preference names the provider.
        RunExample.lua("assert(not fs.hasVideoCampaigns(2))\nfs.enableVideoAds()\nassert(not fs.hasVideoCampaigns(2))");
        // The preference is written after manage and is still seen by the next hasVideoCampaigns
        // call.
        prefs(ApplicationSettings.PREFERENCES).edit().putString("video_campaigns", "Vungle").commit();
        luaNow("assert(fs.hasVideoCampaigns(2))\nfs.showVideoAd(2)");
        assertEquals("Vungle video", shown());
        // Settling runs the video's delayed close, which empties the layout.
        RunExample.settle();
        assertEquals("", shown());
    }

    @Test
    public void promotionsAndDialogs() {
        initAndManage("assert(not fs.hasPromotions() and not fs.canShowPromotion())");
        prefs(ApplicationSettings.PREFERENCES).edit().putString("promotions", "com.example.racing").commit();
        // After the promotions preference names a package, both promotion checks turn true and the
        // cross promotion shows that package.
        luaNow("assert(fs.hasPromotions() and fs.canShowPromotion())\nfs.showCrossPromotion()\n"
                + "fs.trackPageView('menu')\nfs.askRating()");
        assertEquals("promotion com.example.racing", shown());
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());
        // With popup dialogs disabled, showEula opens no dialog, so the latest dialog is still the
        // rating one.
        RunExample.lua("fs.disablePopupDialogs()\nfs.showEula()");
        assertSame(rating, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void deviceAndAppQueriesAnswerFromAndroid() {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        // The version code is set on the package info the package manager shadow returns, so
        // getCurrentVersionCode reads 42.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 42;
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.racing";
        shadowOf(activity.getPackageManager()).installPackage(other);
        TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
        // The MCC is the first three digits of each operator code: "26201" gives 262 and "310260"
        // gives 310.
        shadowOf(phone).setNetworkOperator("26201");
        shadowOf(phone).setSimOperator("310260");
        // getPrefValue reads the ad manager's preferences and getSettings reads the application
        // settings; a missing key returns the default passed in.
        prefs(AdManager.PREFERENCES).edit().putInt("level", 7).putString("name", "Ann").commit();
        prefs(ApplicationSettings.PREFERENCES).edit().putInt("facebook_enabled", 0).putString("region", "eu").commit();
        // No init precedes these calls, so the device and app queries answer without an ad
        // manager.
        RunExample.lua("assert(fs.checkNetworkConnection())\n"
                + "assert(fs.getPackageName() == '" + activity.getPackageName() + "' and fs.getCurrentVersionCode() == 42)\n"
                + "assert(fs.getNetworkMcc() == 262 and fs.getSimMcc() == 310)\n"
                + "assert(fs.locale() == 'de_DE' and type(fs.getBestSampleRate()) == 'number')\n"
                + "assert(fs.isPackageInstalled('com.example.racing') and not fs.isPackageInstalled('com.example.none'))\n"
                + "assert(fs.getPrefValueInt('level', 0) == 7 and fs.getPrefValueInt('none', 5) == 5)\n"
                + "assert(fs.getPrefValueString('name', '') == 'Ann' and fs.getSettingsInt('facebook_enabled', 1) == 0)\n"
                + "assert(fs.getSettingsString('region', '') == 'eu' and fs.getSettingsString('none', 'x') == 'x')\n"
                + "lifecycle = {}\nfs.registerLifecycleCallback(function(e) lifecycle[#lifecycle + 1] = e end)\n"
                + "fs.setSystemUiFullScreen()");
        // Pausing the activity fires the registered lifecycle callback with 'paused'.
        game.pause();
        RunExample.lua("assert(lifecycle[1] == 'paused', tostring(lifecycle[1]))");
        // setSystemUiFullScreen must have set the fullscreen flag on the decor view.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void suspendResumeAndExitReachTheAdManager() {
        initAndManage("fs.addAdProviderAdmob('a')\nfs.start()");
        // The layout is kept now because destroy removes it from view and clears the ad manager.
        ViewGroup layout = adLayout();
        game.pause();
        RunExample.lua("assert(fs.getAdManagerState() == 'paused')");
        game.resume();
        RunExample.lua("assert(fs.getAdManagerState() == 'managed')");
        // After a resume the single banner is still in the layout.
        assertEquals(1, layout.getChildCount());
        // Destroy runs through pause and stop; after settling, the manager is gone and the banner
        // removed.
        game.pause().stop().destroy();
        RunExample.settle();
        assertNull(DataManager.getInstance().adManager);
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void callsBeforeInitAnswerNeutrallyAndArgumentErrorsAreCaught() {
        // Before init, start and manage do nothing and the queries return false, '' or 0.
        RunExample.lua("fs.start()\nfs.manage()\nassert(not fs.isStarted() and not fs.canShowAds())\n"
                + "assert(fs.getBaseAddress() == '' and fs.getXAlignment() == 0 and fs.getAdManagerState() == '')\n"
                + "fs.init(function(s) status[#status + 1] = s end)");
        // Before manage an interstitial cannot load.
        RunExample.lua("fs.addInterstitialProviderChartboost('app', 'sig', onAd)\nfs.loadInterstitial()");
        // An interstitial loaded after init but before manage reports failed.
        assertEvents("Chartboost failed");
        // Wrongly typed or missing arguments give defaults rather than errors; a Smaato provider
        // without its phone and tablet ids and an AdMob interstitial with a nil id leave no
        // current provider.
        RunExample.lua("fs.withXAlignment('left')\nassert(fs.getXAlignment() == 0)\nassert(fs.hasVideoCampaigns() == false)\n"
                + "assert(fs.getPrefValueInt('k') == 0 and fs.isPackageInstalled() == false)\n"
                + "fs.addAdProviderSmaato('pub')\nfs.addInterstitialProviderAdMob(nil, onAd)\nfs.manage()\nfs.start()\n"
                + "assert(fs.getCurrentAdProviderName() == '')");
        assertEquals("", shown());
    }

    @Test
    public void debugLinesOnlyWhileLoggingIsOn() {
        RunExample.lua("fs.getPackageName()");
        // Without withLogging, no call writes under the wrapper's log tag.
        assertTrue(ShadowLog.getLogsForTag("FSAdJavaWrapper").isEmpty());
        RunExample.lua("fs.withLogging()\nfs.getPackageName()");
        // The checked message is the second one logged under the tag after withLogging.
        assertEquals("Invoke GetPackageName", ShadowLog.getLogsForTag("FSAdJavaWrapper").get(1).msg);
    }
}
