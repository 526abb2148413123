/*
 * Drives a Corona game inside a Robolectric test. start builds CoronaActivity with the chosen Lua
 * script, settle pumps the main looper until it stays quiet, and answerScreens completes every
 * screen the game started for a result. The services the game reaches are given their data first,
 * so their answers are ready when the script asks. lua lets other tests run a chunk on the runtime
 * and see its error on their own thread. Each lifecycle step is followed by settle so its
 * callbacks finish before the next step.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.PlayGamesService;
import com.naef.jnlua.LuaState;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.talrira.fsadsdk.advertising.ApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The start: plays Corona's part for a game. It starts the CoronaActivity with the main.lua given
 * by -Dlua (default example/main.lua), lets queued work run until all is quiet, answering each screen
 * the game started for a result as a player would, then pauses, resumes and destroys the activity.
 * Before it starts, it gives the stand-ins of the ad networks and of Play Games what their servers
 * would know.
 * Run: mvn -q test -Dtest=RunExample -Dlua=example/main.lua
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() {
        // What the ad network's dashboard would give its SDK.
        Supersonic network = SupersonicFactory.getInstance();
        network.setPlacements(new Placement("Home", "Coins", 5), new Placement("Level_End", "Gems", 1));
        network.setOfferwallCredits(10);
        // What the ad server would give the ad SDK: a game to promote and a video network with a campaign.
        RuntimeEnvironment.getApplication().getSharedPreferences(ApplicationSettings.PREFERENCES, 0).edit()
                .putString("promotions", "com.example.racing").putString("video_campaigns", "Vungle").commit();
        // The player signed in to Play Games on the device, and the game's achievements.
        PlayGamesService.setPlayer("player-1");
        PlayGamesService.defineAchievement("first_win", "First win", "Win a race", 0, false);
        PlayGamesService.defineAchievement("drive_100", "Driver", "Drive 100 km", 100, false);
        // All data is given before start, so nothing the game asks for during startup is missing.
        ActivityController<CoronaActivity> game = start(System.getProperty("lua", "example/main.lua"));
        answerScreens(game.get());
        System.out.println("-- pause");
        game.pause();
        settle();
        System.out.println("-- resume");
        game.resume();
        settle();
        // Resuming may start more screens, so they are answered again.
        answerScreens(game.get());
        System.out.println("-- destroy");
        // The controller runs pause, stop and destroy in the order Android requires.
        game.pause().stop().destroy();
        settle();
    }

    /** Starts the activity as Corona does, running the given main.lua (none when null). */
    public static ActivityController<CoronaActivity> start(String lua) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoronaActivity.class);
        if (lua != null) {
            intent.putExtra("lua", lua);
        }
        // setup runs create, start, post-create, resume and visible in one call; settle then runs
        // the work they queued.
        ActivityController<CoronaActivity> game = Robolectric.buildActivity(CoronaActivity.class, intent).setup();
        settle();
        return game;
    }

    /** Plays the player on each screen the game started for a result: signs in on the sign-in screen
     *  (RESULT_OK) and goes back from any other (RESULT_CANCELED). */
    private static void answerScreens(CoronaActivity activity) {
        ShadowActivity.IntentForResult screen;
        // Answering one screen can start another, so the loop reads until no unanswered screen
        // remains; settle after each answer lets the game react before the next read.
        while ((screen = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            boolean signIn = GoogleApiClient.ACTION_SIGN_IN.equals(screen.intent.getAction());
            System.out.println("-- screen " + screen.intent.getAction() + (signIn ? ": sign in" : ": back"));
            // Any screen other than sign-in gets RESULT_CANCELED, as pressing back would give.
            shadowOf(activity).receiveResult(screen.intent, signIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            settle();
        }
    }

    /** Runs a Lua chunk on the runtime's thread, lets what it queued run, and rethrows its error. */
    public static void lua(final String code) {
        // A one-element array, because the anonymous task can only capture effectively final
        // locals but must still hand its exception back.
        final RuntimeException[] error = new RuntimeException[1];
        // The task is queued, not run here; settle below gives it a chance to run before error is
        // read.
        CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                try {
                    LuaState L = runtime.getLuaState();
                    // The leading "=" makes Lua use "test" as the chunk name in error messages, as
                    // it stands.
                    L.load(new ByteArrayInputStream(code.getBytes(StandardCharsets.UTF_8)), "=test");
                    L.call(0, 0);
                } catch (RuntimeException e) {
                    // Load and call errors arrive as runtime exceptions and are kept so the test
                    // thread can rethrow them.
                    error[0] = e;
                }
            }
        });
        settle();
        if (error[0] != null) {
            throw error[0];
        }
    }

    /** Runs UI, runtime and background work until nothing has been queued for a while. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Ends after five quiet checks in a row, or after 1000 rounds, so a game that keeps
        // scheduling work cannot hang the test. A check is quiet only when the main looper is idle
        // and has no scheduled task; otherwise the count resets and everything queued so far runs.
        for (int quiet = 0, round = 0; quiet < 5 && round < 1000; round++) {
            if (main.isIdle() && main.getNextScheduledTaskTime().equals(Duration.ZERO)) {
                quiet++;
                try {
                    // The 40 ms pause lets runtime and background threads post back to the main
                    // looper; five pauses make about 200 ms of quiet.
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait at once and leaves any remaining work unrun.
                    return;
                }
            } else {
                quiet = 0;
                main.runToEndOfTasks();
            }
        }
    }
}
