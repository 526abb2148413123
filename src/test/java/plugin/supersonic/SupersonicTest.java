/*
 * Drives the plugin.supersonic Lua module under Robolectric. Each test starts the host with
 * RunExample, loads the INIT prelude and runs Lua chunks against the module. The checks are Lua
 * asserts on the names and values of the events the module delivered to the prelude's listener.
 * The mediation side is the SupersonicFactory instance, whose placements and offerwall credits
 * setUp sets before every test. Events pile up in a global Lua table until seen() drains it, so
 * each check covers only the events since the previous seen().
 */
package plugin.supersonic;

import host.RunExample;
import static org.junit.Assert.assertEquals;

import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;


@RunWith(RobolectricTestRunner.class)
public class SupersonicTest {
    /**
     * listener records an event as its name, followed by '=' and its value when the value is not
     * ''; for example, name onVideoAvailabilityChanged with value 'true' becomes
     * 'onVideoAvailabilityChanged=true'. seen() joins the entries with spaces and starts a fresh
     * list.
     */
    private static final String INIT = "ss = require 'plugin.supersonic'\n"
            + "events = {}\n"
            + "function listener(e) events[#events + 1] = e.name .. (e.value ~= '' and '=' .. e.value or '') end\n"
            + "function seen() local s = table.concat(events, ' '); events = {}; return s end\n";

    @Before
    public void setUp() {
        // Every test begins with one placement, Home, worth 5 Coins, which the placement lookups
        // and placement shows below depend on.
        SupersonicFactory.getInstance().setPlacements(new Placement("Home", "Coins", 5));
        SupersonicFactory.getInstance().setOfferwallCredits(0);
        // The host must be running before any Lua is run, so INIT comes after this.
        RunExample.start(null);
        RunExample.lua(INIT);
    }

    @Test
    public void rewardedVideoShowsAndRewards() {
        RunExample.lua("ss.initRewardedVideo('key', 'user', listener)");
        // Init alone yields exactly two events, init success then availability true, and after it
        // Home resolves to its item name and amount.
        RunExample.lua("assert(seen() == 'onRewardedVideoInitSuccess onVideoAvailabilityChanged=true')\n"
                + "assert(ss.isRewardedVideoReady() == true)\n"
                + "assert(ss.getPlacementItemName('Home') == 'Coins')\n"
                + "assert(ss.getPlacementRewardAmount('Home') == 5)\n"
                + "ss.showRewardedVideoWithPlacement('Home')");
        // A placement show emits five events in this order, and the reward event carries the
        // placement, item and amount of Home as JSON.
        RunExample.lua("assert(seen() == 'onRewardedVideoAdOpened onVideoStart onVideoEnd "
                + "onRewardedVideoAdRewarded={\"palcement_name\":\"Home\",\"reward_name\":\"Coins\",\"reward_amount\":5} "
                + "onRewardedVideoAdClosed', 'show')\n"
                + "ss.showRewardedVideo()");
        // A show without a placement name yields the same five events, and the fourth, the reward,
        // still names Home, the only placement set up.
        RunExample.lua("assert(#events == 5 and events[4]:find('Home'), seen())");
    }

    @Test
    public void offerwallCreditsTheUser() {
        // Set before init, so the credited event reports 7 for both credits and totalCredits.
        SupersonicFactory.getInstance().setOfferwallCredits(7);
        RunExample.lua("ss.initOfferwall('key', 'user', listener)\nss.showOfferwall()");
        RunExample.lua("assert(seen() == 'onOfferwallInitSuccess onOfferwallOpened "
                + "onOfferwallAdCredited={\"credits\":7,\"totalCredits\":7,\"totalCreditsFlag\":false} onOfferwallClosed', events[3])");
    }

    @Test
    public void interstitialLoadsThenShowsOnce() {
        // Before any load, the interstitial is not ready and a show fails. After a load it is
        // ready. An unknown placement fails, Home succeeds, and the successful show uses up the
        // load, so readiness is false again.
        RunExample.lua("ss.initInterstitial('key', 'user', listener)\n"
                + "assert(ss.isInterstitialReady() == false)\n"
                + "ss.showInterstitial()\n"
                + "ss.loadInterstitial()\n"
                + "assert(ss.isInterstitialReady() == true)\n"
                + "ss.showInterstitialWithPlacement('Nowhere')\n"
                + "ss.showInterstitialWithPlacement('Home')\n"
                + "assert(ss.isInterstitialReady() == false)");
        RunExample.lua("assert(seen() == 'onInterstitialInitSuccess "
                + "onInterstitialShowFailed=No interstitial is loaded onInterstitialReady "
                + "onInterstitialShowFailed=Placement Nowhere not found "
                + "onInterstitialOpen onInterstitialShowSuccess onInterstitialClose', events[4])");
    }

    @Test
    public void callsBeforeInitOrWithoutPlacementAnswerNothing() {
        // Before init, the query calls answer nil, and the show and load calls add no events, as
        // the check after them shows. After init, an unknown or empty placement name also gives
        // nil, and a show with '' adds nothing.
        RunExample.lua("assert(ss.isRewardedVideoReady() == nil and ss.getPlacementItemName('Home') == nil)\n"
                + "ss.showRewardedVideo(); ss.showOfferwall(); ss.loadInterstitial()\n"
                + "ss.initRewardedVideo('key', 'user', listener)\n"
                + "assert(ss.getPlacementItemName('Nowhere') == nil and ss.getPlacementRewardAmount('Nowhere') == nil)\n"
                + "assert(ss.getPlacementItemName('') == nil)\n"
                + "ss.showRewardedVideoWithPlacement('')");
        RunExample.lua("assert(seen() == 'onRewardedVideoInitSuccess onVideoAvailabilityChanged=true', events[3])\n"
                + "ss.showRewardedVideoWithPlacement('Nowhere')");
        // An unknown placement, unlike the empty name, does produce a failure event, with error
        // code 509.
        RunExample.lua("assert(seen() == 'onRewardedVideoShowFail=errorCode:509, errorMessage:No video available for placement Nowhere', events[1])");
    }

    @Test
    public void unitsNeverInitialisedAreOnlyLoggedAndTheGameGoesOn() throws Exception {
        // Clearing these two listener fields on the Supersonic instance makes the offerwall and
        // interstitial units look as if they were never initialised; the later check expects their
        // calls to add no events.
        for (String unit : new String[] {"offerwallListener", "interstitialListener"}) {
            Field listener = Supersonic.class.getDeclaredField(unit);
            listener.setAccessible(true);
            listener.set(SupersonicFactory.getInstance(), null);
        }
        RunExample.lua("ss.initRewardedVideo('key', 'user', listener)");
        RunExample.lua("ss.showOfferwall()\nss.loadInterstitial()\nss.showInterstitialWithPlacement('Home')\n"
                + "assert(seen() == 'onRewardedVideoInitSuccess onVideoAvailabilityChanged=true')");
    }

    @Test
    public void initWithoutAppKeyFails() {
        RunExample.lua("ss.initRewardedVideo('', 'user', listener)");
        // A failed init leaves readiness false rather than the nil seen before any init.
        RunExample.lua("assert(seen() == 'onRewardedVideoInitFail=Init Fail - appKey and userId are required', events[1])\n"
                + "assert(ss.isRewardedVideoReady() == false)");
    }

    @Test
    public void toastNeedsAString() {
        // A string shows a toast, checked through ShadowToast; a table argument raises a Lua
        // error, which pcall catches.
        RunExample.lua("ss.toast('hi')\nassert(not pcall(ss.toast, {}))");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }
}
