/*
 * Robolectric tests of the plug-in's AppsFlyer, Facebook, Firebase and Google Play Games
 * functions, driven from Lua. setUp resets each service field on the shared DataManager and the
 * test state of AppsFlyerLib and PlayGamesService. It sends System.out to a buffer that printed()
 * drains, then loads Lua helpers: record joins its arguments with spaces into events, and seen
 * returns and clears them. Screens the plug-in starts for a result are checked and answered
 * through answer().
 */
package plugin.fingersoftsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.PlayGamesService;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import host.RunExample;
import plugin.fingersoftsdk.Manager.DataManager;

/** AppsFlyer, Facebook, Firebase and Google Play Games, driven from Lua through the plug-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * seen empties events after reading, so each assert covers only what happened since the
     * previous seen.
     */
    private static final String INIT = "fs = require 'plugin.fingersoftsdk'\n"
            + "events = {}\n"
            + "function record(...) events[#events + 1] = table.concat({...}, ' ') end\n"
            + "function seen() local s = table.concat(events, ';'); events = {}; return s end\n";

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private CoronaActivity activity;

    @Before
    public void setUp() {
        // These fields persist across tests on the singleton, so every service starts
        // uninitialized and signed out.
        DataManager data = DataManager.getInstance();
        data.adManager = null;
        data.appsFlyer = null;
        // -1 is the key CallbackManager returns when nothing was saved, so no validation callback
        // is held.
        data.appsFlyerValidationRef = -1;
        data.facebookInitalized = false;
        data.facebookLogger = null;
        data.firebaseAnalytics = null;
        data.gameHelper = null;
        AppsFlyerLib.setValidationAnswer(false);
        PlayGamesService.reset();
        stdout = System.out;
        // Autoflush makes each println reach the buffer before printed() reads it.
        System.setOut(new PrintStream(printed, true));
        RunExample.start(null);
        activity = CoronaEnvironment.getCoronaActivity();
        RunExample.lua(INIT);
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        // The captured output is echoed to the real stdout after the test, so it still shows in
        // the test log.
        System.out.print(printed);
    }

    /** What the stand-ins printed since the last call. */
    private String printed() {
        String s = printed.toString();
        // Resetting the buffer means the next call returns only newer output.
        printed.reset();
        return s;
    }

    private void signIn() {
        // A player must be set before the quiet login, or it reports onSignInFailed.
        PlayGamesService.setPlayer("player-1");
        RunExample.lua("fs.googlePlayLogin(record, false)");
        RunExample.lua("assert(seen() == 'onSignInSucceeded')");
    }

    /** The screen the plug-in started last: checks its action and answers it. */
    private void answer(String action, int resultCode, Intent result) {
        // Reading the next started activity takes it off the shadow's queue, so two answers in a
        // row reach two screens.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, screen.getAction());
        // The result goes to the activity's onActivityResult; settling lets the plug-in's Lua
        // callbacks run.
        shadowOf(activity).receiveResult(screen, resultCode, result);
        RunExample.settle();
    }

    @Test
    public void appsFlyerReportsConversionAndTracksEventsAndRevenue() {
        RunExample.lua("fs.appsFlyerInit('dev-key', record, record)");
        // 'score:1.5,mode:hard' becomes a map of two values, while 'broken' has no key:value pair
        // and is not tracked, so level_up is printed once.
        RunExample.lua("assert(seen() == 'AppsFlyer dataloaded', events[1])\n"
                + "fs.appsFlyerTrackEvent('level_up', 'score:1.5,mode:hard')\n"
                + "fs.appsFlyerTrackEvent('level_up', 'broken')\n"
                + "fs.appsFlyerTrackRevenue('USD', 0.99, 'coins')");
        // Revenue without a signature is tracked as af_purchase and reports success to the
        // validation callback.
        RunExample.lua("assert(seen() == 'success')");
        String out = printed();
        assertTrue(out, out.contains("[AppsFlyer] trackEvent level_up {") && out.contains("score=1.5") && out.contains("mode=hard"));
        assertEquals(out, 1, out.split("trackEvent level_up").length - 1);
        assertTrue(out, out.contains("trackEvent af_purchase") && out.contains("af_revenue=0.99") && out.contains("af_content_id=coins"));
    }

    @Test
    public void verifiedRevenueIsUnpaidUntilTheServiceFindsItPaid() {
        RunExample.lua("fs.appsFlyerInit('dev-key', function() end, record)");
        // With a signature and purchase data, revenue waits on validation; the answer is false, so
        // 'failed' is recorded and no purchase printed.
        RunExample.lua("fs.appsFlyerTrackRevenue('USD', 0.99, 'coins', 'signature', 'purchase')");
        RunExample.lua("assert(seen() == 'failed')");
        assertFalse(printed().contains("af_purchase"));

        // Once validation answers true, the same call tracks af_purchase and reports success.
        AppsFlyerLib.setValidationAnswer(true);
        RunExample.lua("fs.appsFlyerTrackRevenue('USD', 0.99, 'coins', 'signature', 'purchase')");
        RunExample.lua("assert(seen() == 'success')");
        assertTrue(printed().contains("trackEvent af_purchase"));
    }

    @Test
    public void facebookLogsKnownCustomEventsAndPurchases() {
        // The known level event carries its value as fb_level, the unknown event is logged with no
        // bundle, and revenue becomes fb_mobile_purchase with _valueToSum and fb_currency.
        RunExample.lua("fs.facebookInit()\n"
                + "fs.facebookTrackEvent('fb_mobile_level_achieved', '5')\n"
                + "fs.facebookTrackEvent('boss_defeated', 'extra')\n"
                + "fs.facebookTrackRevenue(4.99, 'EUR')");
        String out = printed();
        assertTrue(out, out.contains("[Facebook] logEvent fb_mobile_level_achieved Bundle[{fb_level=5}]"));
        assertTrue(out, out.contains("[Facebook] logEvent boss_defeated\n"));
        assertTrue(out, out.contains("logEvent fb_mobile_purchase") && out.contains("_valueToSum=4.99") && out.contains("fb_currency=EUR"));
    }

    @Test
    public void firebaseLogsKnownAndCustomEventsOnceInitialized() {
        // Before firebaseInit the call returns false; level_up maps its two values to character
        // and level, a custom event takes key:value pairs, and 'broken' is refused, leaving two
        // logEvent lines.
        RunExample.lua("assert(fs.firebaseTrackEvent('level_up', 'hero', '3') == false)\n"
                + "fs.firebaseInit()\n"
                + "assert(fs.firebaseTrackEvent('level_up', 'hero', '3') == true)\n"
                + "assert(fs.firebaseTrackEvent('boss', 'mode:hard,lives:3') == true)\n"
                + "assert(fs.firebaseTrackEvent('boss', 'broken') == false)");
        String out = printed();
        assertEquals(out, 2, out.split("\\[Firebase] logEvent").length - 1);
        assertTrue(out, out.contains("logEvent level_up Bundle[{") && out.contains("character=hero") && out.contains("level=3"));
        assertTrue(out, out.contains("logEvent boss Bundle[{") && out.contains("mode=hard") && out.contains("lives=3"));
    }

    @Test
    public void callsBeforeInitOrSignInReachNoService() {
        // Nothing here reaches a service; the achievement load and view each record 'failed' and
        // the snapshot records 'na failed login required'.
        RunExample.lua("fs.appsFlyerTrackEvent('level_up', 'score:1')\n"
                + "fs.appsFlyerTrackRevenue('USD', 1, 'coins')\n"
                + "fs.facebookTrackEvent('fb_mobile_level_achieved', '5')\n"
                + "fs.facebookTrackRevenue(1, 'USD')\n"
                + "assert(fs.googlePlayIsConnected() == false)\n"
                + "fs.googlePlayUnlockAchievement('first_win')\n"
                + "fs.googlePlayLoadAchievements(record)\n"
                + "assert(fs.googlePlayOpenAchievementsView(record) == false)\n"
                + "fs.googlePlaySnapshot(record, false, {action = 'load', save = 'slot1'})");
        // Nothing was printed, which shows no service call went out.
        RunExample.lua("assert(seen() == 'failed;failed;na failed login required', events[3])");
        assertEquals("", printed());
    }

    @Test
    public void argumentErrorsAreCaughtAndNothingIsSent() {
        RunExample.lua("fs.facebookInit()\nfs.firebaseInit()");
        printed();
        // Each of these argument errors is caught, so none reaches a logEvent line.
        RunExample.lua("fs.facebookTrackEvent('fb_mobile_rate', 'game')\n"
                + "fs.facebookTrackRevenue(1, 'NOPE')\n"
                + "assert(fs.firebaseTrackEvent('search') == false)");
        assertFalse(printed().contains("logEvent"));
    }

    @Test
    public void googlePlaySignsInQuietlyAndLogsOut() {
        signIn();
        RunExample.lua("assert(fs.googlePlayIsConnected() == true)\n"
                + "fs.googlePlayLogin(record, false)");
        // A second quiet login while connected succeeds again, but after logout it fails.
        RunExample.lua("assert(seen() == 'onSignInSucceeded')\n"
                + "fs.googlePlayLogout()\n"
                + "assert(fs.googlePlayIsConnected() == false)\n"
                + "fs.googlePlayLogin(record, false)");
        // Signed out: a quiet sign-in now needs the sign-in screen, so it fails.
        RunExample.lua("assert(seen() == 'onSignInFailed')\nassert(fs.googlePlayIsConnected() == false)");
    }

    @Test
    public void afterALogoutThePlayerSignsInAgainOnTheSignInScreen() {
        signIn();
        RunExample.lua("fs.googlePlayLogout()\nfs.googlePlayLogin(record, true)");
        // Signing in through the screen after a logout reconnects.
        answer(GoogleApiClient.ACTION_SIGN_IN, Activity.RESULT_OK, null);
        RunExample.lua("assert(seen() == 'onSignInSucceeded')\nassert(fs.googlePlayIsConnected() == true)");
    }

    @Test
    public void userSignInGoesThroughTheSignInScreen() {
        RunExample.lua("fs.googlePlayLogin(record, true)");
        // A cancelled sign-in screen reports onSignInFailed; the player is set only before the
        // second screen is answered OK.
        answer(GoogleApiClient.ACTION_SIGN_IN, Activity.RESULT_CANCELED, null);
        RunExample.lua("assert(seen() == 'onSignInFailed')\nfs.googlePlayLogin(record, true)");
        PlayGamesService.setPlayer("player-1");
        answer(GoogleApiClient.ACTION_SIGN_IN, Activity.RESULT_OK, null);
        RunExample.lua("assert(seen() == 'onSignInSucceeded')\nassert(fs.googlePlayIsConnected() == true)");
    }

    @Test
    public void achievementsLoadWhatWasUnlockedAndTheViewOpensAndCloses() {
        // The fourth argument is the step count: drive_100 reaches 60+40=100 and completes, while
        // drive_500 stays at 40 of 500.
        PlayGamesService.defineAchievement("first_win", "First win", "Win a race", 0, false);
        PlayGamesService.defineAchievement("drive_100", "Driver", "Drive 100 km", 100, false);
        PlayGamesService.defineAchievement("drive_500", "Long driver", "Drive 500 km", 500, false);
        PlayGamesService.defineAchievement("secret", "Secret", "Find it", 0, true);
        signIn();
        RunExample.lua("fs.googlePlayUnlockAchievement('first_win')\n"
                + "fs.googlePlayIncrementAchievement('drive_100', 60)\n"
                + "fs.googlePlayIncrementAchievement('drive_100', 40)\n"
                + "fs.googlePlayIncrementAchievement('drive_500', 40)\n"
                + "fs.googlePlayLoadAchievements(function(status, list) loaded = {status = status, list = list} end)");
        // Achievements are keyed by identifier because the list order is not asserted.
        RunExample.lua("assert(loaded.status == 'success' and #loaded.list == 4)\n"
                + "local a = {}\nfor _, item in ipairs(loaded.list) do a[item.identifier] = item end\n"
                + "assert(a.first_win.title == 'First win' and a.first_win.description == 'Win a race')\n"
                + "assert(a.first_win.isCompleted and a.drive_100.isCompleted and a.first_win.lastReportedDate > 0)\n"
                + "assert(not a.drive_500.isCompleted and not a.drive_500.isHidden)\n"
                + "assert(a.secret.isHidden and not a.secret.isCompleted)\n"
                + "assert(fs.googlePlayOpenAchievementsView(record) == true)");
        RunExample.lua("assert(seen() == 'opened')");
        // Cancelling the achievements screen reports 'closed'.
        answer(Achievements.ACTION_VIEW_ACHIEVEMENTS, Activity.RESULT_CANCELED, null);
        RunExample.lua("assert(seen() == 'closed')\nassert(fs.googlePlayOpenAchievementsView(record) == true)");
        // The player signed out inside the view: the helper disconnects and login hears of it.
        answer(Achievements.ACTION_VIEW_ACHIEVEMENTS, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        // seen was not called after the second open, so opened, closed and onDisconnected all
        // accumulate.
        RunExample.lua("assert(seen() == 'opened;closed;onDisconnected', events[3])\n"
                + "assert(fs.googlePlayIsConnected() == false)");
    }

    @Test
    public void achievementsFailWithoutAValidSignIn() {
        signIn();
        // The player's sign-in expired on the device: the load fails.
        PlayGamesService.setPlayer(null);
        RunExample.lua("fs.googlePlayLoadAchievements(record)");
        // After logout the quiet login fails because no player is set, yet the helper object
        // remains.
        RunExample.lua("assert(seen() == 'failed', events[1])\nfs.googlePlayLogout()\nfs.googlePlayLogin(record, false)");
        // The helper stays, not connected: the view reports the failure.
        RunExample.lua("assert(seen() == 'onSignInFailed')\nassert(fs.googlePlayOpenAchievementsView(record) == true)");
        // With a helper that is not connected, opening the view returns true but records 'failed'.
        RunExample.lua("assert(seen() == 'failed', events[1])\nfs.googlePlayLoadAchievements(record)\n"
                + "fs.googlePlaySnapshot(record, false, {action = 'load', save = 'slot1'})");
        RunExample.lua("assert(seen() == 'failed;na failed login required', events[1])");
    }

    @Test
    public void savedGameLoadsWhatWasSavedAndMissingNamesFail() {
        signIn();
        // playedtime 1500.5 is printed as playedTime=1500, so the fraction is dropped.
        RunExample.lua("fs.googlePlaySnapshot(record, false, {action = 'save', save = 'slot1', data = 'level=3', progress = '30', playedtime = 1500.5})");
        RunExample.lua("assert(seen() == 'save success level=3', events[1])\n"
                + "fs.googlePlaySnapshot(record, false, {action = 'save', save = 'slot1'})");
        assertTrue(printed().contains("playedTime=1500, progress=30"));
        // A save without data fails with 'Error: no data to save' and leaves the stored slot
        // unchanged, so the later load still returns 'level=3'.
        RunExample.lua("assert(seen() == 'save failed Error: no data to save', events[1])\n"
                + "fs.googlePlaySnapshot(record, false, {action = 'load', save = 'slot1'})");
        RunExample.lua("assert(seen() == 'load success level=3', events[1])\n"
                + "fs.googlePlaySnapshot(record, false, {action = 'load', save = 'missing'})");
        // An unknown save name loads as 'load failed empty'; a load with no save name gives
        // 'incorrect parameters' and a call with no action gives 'action required'.
        RunExample.lua("assert(seen() == 'load failed empty', events[1])\n"
                + "fs.googlePlaySnapshot(record, false, {action = 'load'})");
        RunExample.lua("assert(seen() == 'na failed incorrect parameters', events[1])\n"
                + "fs.googlePlaySnapshot(record, false, {save = 'slot1'})");
        RunExample.lua("assert(seen() == 'na failed action required', events[1])");
    }

    @Test
    public void savedGameConflictResolvesToTheNewerCopy() throws InterruptedException {
        signIn();
        // The API client comes from the helper that signIn created.
        GoogleApiClient client = DataManager.getInstance().gameHelper.getApiClient();
        // Two devices opened the same save; the one that commits last made the newer copy.
        Snapshot first = Games.Snapshots.open(client, "slot1", true).await().getSnapshot();
        Snapshot second = Games.Snapshots.open(client, "slot1", true).await().getSnapshot();
        second.getSnapshotContents().writeBytes("older".getBytes());
        Games.Snapshots.commitAndClose(client, second, new SnapshotMetadataChange.Builder().build());
        // The pause makes the two commits' times differ, so the later commit holding "newer"
        // counts as the newer copy.
        Thread.sleep(5);
        first.getSnapshotContents().writeBytes("newer".getBytes());
        Games.Snapshots.commitAndClose(client, first, new SnapshotMetadataChange.Builder().build());
        // With two committed copies the open reports status 4004 instead of 0.
        assertEquals(4004, Games.Snapshots.open(client, "slot1", false).await().getStatus().getStatusCode());

        RunExample.lua("fs.googlePlaySnapshot(record, false, {action = 'load', save = 'slot1'})");
        // The plug-in's load returns the later-committed "newer" copy, and afterwards the save
        // opens with status 0.
        RunExample.lua("assert(seen() == 'load success newer', events[1])");
        assertEquals(0, Games.Snapshots.open(client, "slot1", false).await().getStatus().getStatusCode());
    }

    @Test
    public void savedGamePickerLoadsTheChosenSaveOrSavesANewOne() {
        signIn();
        RunExample.lua("fs.googlePlaySnapshot(record, false, {action = 'save', save = 'slot1', data = 'level=3'})");
        RunExample.lua("assert(seen() == 'save success level=3')\n"
                + "fs.googlePlaySnapshot(record, true, {action = 'load', uititle = 'Saves'})");
        GoogleApiClient client = DataManager.getInstance().gameHelper.getApiClient();
        answer(Snapshots.ACTION_SELECT_SNAPSHOT, Activity.RESULT_OK, new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA,
                Games.Snapshots.open(client, "slot1", false).await().getSnapshot().getMetadata()));
        RunExample.lua("assert(seen() == 'load success level=3', events[1])\n"
                + "fs.googlePlaySnapshot(record, true, {action = 'save', data = 'fresh', save_enabled = 'true'})");
        // Picking a new save with save_enabled 'true' writes the given data.
        answer(Snapshots.ACTION_SELECT_SNAPSHOT, Activity.RESULT_OK, new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_NEW, true));
        RunExample.lua("assert(seen() == 'save success fresh', events[1])\n"
                + "fs.googlePlaySnapshot(record, true, {action = 'load'})");
        answer(Snapshots.ACTION_SELECT_SNAPSHOT, Activity.RESULT_OK, new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_NEW, true));
        // Picking a new save for a load has nothing to read, so it reports 'load failed empty'.
        RunExample.lua("assert(seen() == 'load failed empty', events[1])\n"
                + "fs.googlePlaySnapshot(record, true, {action = 'load'})");
        answer(Snapshots.ACTION_SELECT_SNAPSHOT, Activity.RESULT_CANCELED, null);
        // Cancelling the picker reports 'back failed empty'.
        RunExample.lua("assert(seen() == 'back failed empty', events[1])");
    }
}
