// Stand-in for Play Games' Achievements API: unlock, increment and load the connected player's
// achievements (kept by PlayGamesService; a load fails once the player's sign-in has expired), and
// the intent of the achievements screen.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesService;

import java.util.List;

public class Achievements {
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    public void unlock(GoogleApiClient client, String id) {
        PlayGamesService.unlock(client.checkConnected(), id);
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        PlayGamesService.increment(client.checkConnected(), id, numSteps);
    }

    /**
     * Ignores forceReload, which the library uses to skip its local cache and fetch from the
     * server.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final List<Achievement> achievements = PlayGamesService.achievements(client.checkConnected());
        final AchievementBuffer buffer = achievements == null ? null : new AchievementBuffer(achievements);
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override
            public AchievementBuffer getAchievements() {
                return buffer;
            }

            @Override
            public Status getStatus() {
                return new Status(buffer == null ? PlayGamesService.STATUS_SIGN_IN_REQUIRED : PlayGamesService.STATUS_OK);
            }
        });
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        client.checkConnected();
        return new Intent(ACTION_VIEW_ACHIEVEMENTS);
    }
}
