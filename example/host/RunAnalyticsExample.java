/*
 * Drives the analytics manager against the Omniata SDK inside a Robolectric test and prints each
 * return value and what the SDK recorded. The channel messages are stored before the manager
 * exists. The calls then go through AnalyticsManager in the order a game would make them.
 * RunExample.settle lets queued work, including the channel listener, run before the recorded
 * events, revenue and push token are read back.
 */
package host;

import com.omniata.android.sdk.Omniata;
import com.talrira.fsadsdk.statistics.AnalyticsManager;
import com.talrira.fsadsdk.statistics.IChannelListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The analytics library as a game uses it: creates the manager for Omniata, tracks an event and
 * revenue, reads the channel messages (two put there as the host, one older than "since") and
 * prints what comes back.
 * Run: mvn -q test -Dtest=RunAnalyticsExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunAnalyticsExample {

    @Test
    public void run() throws Exception {
        // The two times bracket the 150 passed to getChannelData below: 100 falls before it and
        // 200 after it.
        Omniata.putChannelMessage(new JSONObject().put("time", 100).put("text", "old news"));
        Omniata.putChannelMessage(new JSONObject().put("time", 200).put("text", "double coins today"));

        AnalyticsManager analytics = new AnalyticsManager(RuntimeEnvironment.getApplication(),
                AnalyticsManager.eAnalyticsProvider.ANALYTICS_PROVIDER_OMNIATA, "example-key", "player-1", "{\"country\":\"FI\"}");
        System.out.println("trackLoad -> " + analytics.trackLoad());
        System.out.println("trackEvent -> " + analytics.trackEvent("level_up", new JSONObject().put("level", 3)));
        System.out.println("trackRevenue -> " + analytics.trackRevenue(0.99, "EUR", null));
        System.out.println("enablePushNotification -> " + analytics.enablePushNotification("push-token-1"));
        analytics.getChannelData(new IChannelListener() {
            @Override
            public void onMessageReceived(JSONArray messages) {
                System.out.println("channel messages since 150: " + messages);
            }
        }, 150);
        // Lets queued work run, so the listener output and the recorded state are complete before
        // they are printed.
        RunExample.settle();

        System.out.println("service events: " + Omniata.events);
        System.out.println("service revenue: " + Omniata.revenue);
        System.out.println("service push token: " + Omniata.pushToken);
    }
}
