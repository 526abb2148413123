// Stand-in for Play Games' Games (a game service, not rebuilt): the entry points to achievements,
// saved games and sign-out. The service's data lives in PlayGamesService.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Achievements Achievements = new Achievements();
    public static final Snapshots Snapshots = new Snapshots();

    private Games() {
    }

    /** Signs the player out of Play Games: later connections need the sign-in screen again. */
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        String player = client.checkConnected();
        PlayGamesService.signOut(player);
        return new PendingResult<Status>(new Status(0));
    }
}
