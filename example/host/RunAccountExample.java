/*
 * Runs the account library end to end inside a Robolectric test, with the test thread driving the
 * AccountManager and three helpers keeping it in step with the manager's asynchronous work. Calls
 * queues every listener callback so the test can wait for an expected number of them. sync waits
 * for the manager's private handler to work through what it was sent. answerLogin completes the
 * login screen the manager starts, and that result reaches the manager through
 * GameActivity.onActivityResult. The server address must be stored before the manager sends its
 * first request, and activity.accounts must be set before any started screen returns.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.facebook.login.LoginManager;
import com.talrira.fssdk.account.AccountListener;
import com.talrira.fssdk.account.AccountManager;
import com.talrira.fssdk.account.Utils;
import com.talrira.fssdk.server.AccountServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The account library's start, as a game uses it: starts the stand-in account server on 127.0.0.1,
 * points the library at it, creates an AccountManager with a listener that prints each call,
 * registers an e-mail and validates the device with the mailed code, writes and reads a slot, logs
 * out, then logs in with Facebook (the user on the login screen signs in) and logs out again.
 * Run: mvn -q test -Dtest=RunAccountExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunAccountExample {

    @Test
    public void run() throws Exception {
        AccountServer server = new AccountServer();
        server.start();
        // setup takes the activity through create, start and resume, so it can start screens for a
        // result straight away.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Stored with a synchronous commit, so the manager's first request already sees this
        // address; every request reads it again.
        Utils.setValue(activity, Utils.SERVER_ADDRESS, server.getAddress());

        Calls calls = new Calls();
        AccountManager.disableLogging();
        AccountManager accounts = new AccountManager(activity, "example-game", calls);
        // Must be set before loginToFacebook, because GameActivity hands each screen result to
        // this field.
        activity.accounts = accounts;

        String email = "player@example.com";
        System.out.println("-- registerEmail " + email);
        accounts.registerEmail(email);
        // Waits for exactly two listener calls. If the count is too low, the extra calls stay
        // queued and later next calls consume them out of step.
        calls.next(2);
        System.out.println("-- validateDevice " + server.getValidationCode(email));
        // The code is read back from the server for the address the registration used, as the
        // player would read it from the mail.
        accounts.validateDevice(server.getValidationCode(email));
        calls.next(3);
        // Lets the worker finish the messages queued so far, so isConnected below reflects the
        // validation.
        sync(accounts);
        System.out.println("-- isConnected " + accounts.isConnected());

        System.out.println("-- write public slot 0 and private slot 1, commitData");
        accounts.updatePublicData(0, "{\"level\":7}");
        accounts.updatePrivateData(1, "{\"coins\":120}");
        // The two updates only stage data; commitData sends them together, hence one expected
        // callback.
        accounts.commitData();
        calls.next(1);
        System.out.println("-- fetchPublicData 0, fetchPrivateData 1");
        accounts.fetchPublicData(0);
        accounts.fetchPrivateData(1);
        calls.next(2);

        System.out.println("-- logout");
        accounts.logout();
        calls.next(1);
        System.out.println("-- isConnected " + accounts.isConnected());

        System.out.println("-- loginToFacebook as player@example.com");
        LoginManager.getInstance().setUserProfile(new JSONObject().put("id", "100").put("name", "Player")
                .put("email", email).put("friends", new JSONObject().put("data", new JSONArray())));
        accounts.loginToFacebook();
        // RESULT_OK here reaches the manager through GameActivity.onActivityResult and completes
        // the Facebook login.
        answerLogin(activity, Activity.RESULT_OK);
        calls.next(1);
        sync(accounts);
        System.out.println("-- isConnected " + accounts.isConnected() + ", logout");
        accounts.logout();
        calls.next(1);
        server.stop();
    }

    /** The game's activity: like a game's, it hands the results of the screens it started on to the
     *  AccountManager. */
    public static class GameActivity extends Activity {
        public AccountManager accounts;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            accounts.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Plays the user on the Facebook login screen: waits (up to 10 s) for the game to start it, then
     *  answers it with resultCode. */
    public static void answerLogin(Activity activity, int resultCode) throws InterruptedException {
        // 1000 rounds of 10 ms give the 10 s limit. Each round first idles the main looper, so
        // work posted there, which may be what starts the screen, gets to run.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
            if (screen != null) {
                // Any other screen means the manager started something other than the login flow,
                // and the assertion stops the test there.
                assertEquals(LoginManager.ACTION_LOGIN, screen.intent.getAction());
                // receiveResult calls the activity's onActivityResult with the request code the
                // screen was started with, so the manager gets its own code back.
                shadowOf(activity).receiveResult(screen.intent, resultCode, null);
                return;
            }
            Thread.sleep(10);
        }
        fail("no login screen was started");
    }

    /** Waits until the manager's worker has handled every message sent to it so far. */
    public static void sync(AccountManager manager) throws Exception {
        // Reaches the manager's private handler by reflection; renaming or retyping mHandler
        // breaks this helper only at run time.
        Field field = AccountManager.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        final CountDownLatch done = new CountDownLatch(1);
        ((Handler) field.get(manager)).post(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    /** A listener that prints each call and keeps it, in order. */
    public static class Calls implements AccountListener {
        /**
         * Filled on whatever thread the manager calls back on and drained by the test thread; the
         * blocking queue hands calls between them without further locking.
         */
        public final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

        private void add(String call) {
            System.out.println("listener: " + call);
            calls.add(call);
        }

        /** The next call, running main-thread work while it waits (up to 10 s); null when none came. */
        public String next() throws InterruptedException {
            // Up to 1000 polls of 10 ms, about 10 s in all. Between polls the main looper is idled
            // so that callbacks waiting there can be delivered.
            for (int i = 0; i < 1000; i++) {
                String call = calls.poll(10, TimeUnit.MILLISECONDS);
                if (call != null) {
                    return call;
                }
                ShadowLooper.idleMainLooper();
            }
            return null;
        }

        /**
         * Each missing call fails the test through assertNotNull, but only after its own wait of
         * about 10 s.
         */
        public void next(int count) throws InterruptedException {
            for (int i = 0; i < count; i++) {
                assertNotNull(next());
            }
        }

        /**
         * Each callback becomes one line that carries its arguments, so the printed trace and the
         * queue show the same text.
         */
        @Override
        public void onLoginSuccess(AccountManager.AccountID accountID, int resultCode) {
            add("onLoginSuccess " + accountID + " " + resultCode);
        }

        @Override
        public void onLoginCancelled(AccountManager.AccountID accountID) {
            add("onLoginCancelled " + accountID);
        }

        @Override
        public void onLoginError(AccountManager.AccountID accountID, int errorCode) {
            add("onLoginError " + accountID + " " + errorCode);
        }

        @Override
        public void onLogout(AccountManager.AccountID accountID) {
            add("onLogout " + accountID);
        }

        @Override
        public void onDataRead(AccountManager.DataSlotType type, int slot, String guid, String data) {
            add("onDataRead " + type + " " + slot + " " + guid + " " + data);
        }

        @Override
        public void onDataWrite(boolean result) {
            add("onDataWrite " + result);
        }

        @Override
        public void onEvent(AccountManager.AccountEvent event) {
            add("onEvent " + event);
        }
    }
}
