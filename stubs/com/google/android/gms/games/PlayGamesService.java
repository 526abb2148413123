// Stand-in for the Play Games service itself (server side, not a class of the SDK). What the
// service would know and nobody gave the app -- the player signed in on the device, the game's
// achievement definitions -- is given by the host or a test; without it there is no player and no
// achievement. A game that signs out is signed out until the player signs in again on the sign-in
// screen; the device keeps its player. Per player it keeps achievement progress and saved games (by
// unique name, with a version so that a commit made from an outdated copy becomes a conflict).
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayGamesService {
    public static final int STATUS_OK = 0;
    public static final int STATUS_SIGN_IN_REQUIRED = 4;
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    public static final int STATUS_SNAPSHOT_COMMIT_FAILED = 4003;
    public static final int STATUS_SNAPSHOT_CONFLICT = 4004;
    public static final int STATUS_SNAPSHOT_CONFLICT_MISSING = 4006;

    private static final class Definition {
        String id, name, description;
        int totalSteps;
        boolean hidden;
    }

    private static final class Progress {
        int steps;
        boolean unlocked, revealed;
        long updated;
    }

    private static final class Saved {
        byte[] data;
        SnapshotMetadata metadata;
        int version;
        Saved conflict;
    }

    private static String player;
    private static boolean signedOut;
    private static final Map<String, Definition> definitions = new LinkedHashMap<String, Definition>();
    private static final Map<String, Map<String, Progress>> progress = new HashMap<String, Map<String, Progress>>();
    private static final Map<String, Map<String, Saved>> saves = new HashMap<String, Map<String, Saved>>();

    private PlayGamesService() {
    }

    /** The player signed in to Play Games on the device (host or test), or null for none. */
    public static synchronized void setPlayer(String playerId) {
        player = playerId;
    }

    /** The player a client connects as: none while the game is signed out, unless the connection
     *  follows the sign-in screen, which signs the player in again. */
    public static synchronized String connect(boolean afterSignInScreen) {
        if (afterSignInScreen && player != null) {
            signedOut = false;
        }
        return signedOut ? null : player;
    }

    /** An achievement of the game (host or test); totalSteps above 0 makes it incremental. */
    public static synchronized void defineAchievement(String id, String name, String description, int totalSteps, boolean hidden) {
        Definition d = new Definition();
        d.id = id;
        d.name = name;
        d.description = description;
        d.totalSteps = totalSteps;
        d.hidden = hidden;
        definitions.put(id, d);
    }

    /** Forgets the player, the definitions and everything kept. */
    public static synchronized void reset() {
        player = null;
        signedOut = false;
        definitions.clear();
        progress.clear();
        saves.clear();
    }

    static synchronized void signOut(String playerId) {
        if (playerId.equals(player)) {
            signedOut = true;
        }
    }

    private static Progress progressOf(String playerId, String id) {
        Map<String, Progress> map = progress.get(playerId);
        if (map == null) {
            map = new HashMap<String, Progress>();
            progress.put(playerId, map);
        }
        Progress p = map.get(id);
        if (p == null) {
            p = new Progress();
            map.put(id, p);
        }
        return p;
    }

    public static synchronized void unlock(String playerId, String id) {
        if (!definitions.containsKey(id)) {
            System.out.println("[PlayGames] unlock " + id + ": unknown achievement");
            return;
        }
        Progress p = progressOf(playerId, id);
        if (!p.unlocked) {
            p.unlocked = true;
            p.updated = System.currentTimeMillis();
        }
        System.out.println("[PlayGames] unlock " + id);
    }

    public static synchronized void increment(String playerId, String id, int steps) {
        Definition d = definitions.get(id);
        if (d == null || d.totalSteps <= 0) {
            System.out.println("[PlayGames] increment " + id + ": " + (d == null ? "unknown" : "not an incremental") + " achievement");
            return;
        }
        Progress p = progressOf(playerId, id);
        if (!p.unlocked && steps > 0) {
            p.steps = Math.min(d.totalSteps, p.steps + steps);
            p.revealed = true;
            p.unlocked = p.steps >= d.totalSteps;
            p.updated = System.currentTimeMillis();
        }
        System.out.println("[PlayGames] increment " + id + " by " + steps + ": " + p.steps + "/" + d.totalSteps);
    }

    /** The player's achievements, or null when the player is no longer signed in (sign-in expired). */
    public static synchronized List<Achievement> achievements(String playerId) {
        if (signedOut || !playerId.equals(player)) {
            return null;
        }
        List<Achievement> list = new ArrayList<Achievement>();
        for (Definition d : definitions.values()) {
            Progress p = progressOf(playerId, d.id);
            int state = p.unlocked ? Achievement.STATE_UNLOCKED
                    : (d.hidden && !p.revealed ? Achievement.STATE_HIDDEN : Achievement.STATE_REVEALED);
            list.add(new Achievement(d.id, d.name, d.description, state, p.updated));
        }
        return list;
    }

    private static Map<String, Saved> savesOf(String playerId) {
        Map<String, Saved> map = saves.get(playerId);
        if (map == null) {
            map = new HashMap<String, Saved>();
            saves.put(playerId, map);
        }
        return map;
    }

    private static Snapshot handle(Saved saved, int baseVersion) {
        return new Snapshot(saved.metadata, saved.data.clone(), baseVersion);
    }

    public static synchronized Snapshots.OpenResult openSnapshot(String playerId, String name, boolean createIfNotFound) {
        Map<String, Saved> map = savesOf(playerId);
        Saved saved = map.get(name);
        if (saved == null) {
            if (!createIfNotFound) {
                return new Snapshots.OpenResult(STATUS_SNAPSHOT_NOT_FOUND, null, null, null);
            }
            saved = new Saved();
            saved.data = new byte[0];
            saved.metadata = new SnapshotMetadata(name, null, -1, -1, System.currentTimeMillis(), null);
            map.put(name, saved);
        }
        if (saved.conflict != null) {
            return new Snapshots.OpenResult(STATUS_SNAPSHOT_CONFLICT, handle(saved, saved.version),
                    handle(saved.conflict, saved.version), name + "#" + saved.version);
        }
        return new Snapshots.OpenResult(STATUS_OK, handle(saved, saved.version), null, null);
    }

    /** Keeps the handle's contents; made from an outdated copy, they become the conflicting version. */
    public static synchronized Snapshots.CommitResult commit(String playerId, Snapshot snapshot, SnapshotMetadataChange change) {
        if (!snapshot.getSnapshotContents().close()) {
            return new Snapshots.CommitResult(STATUS_SNAPSHOT_COMMIT_FAILED);
        }
        String name = snapshot.getMetadata().getUniqueName();
        Map<String, Saved> map = savesOf(playerId);
        Saved saved = map.get(name);
        Saved version = new Saved();
        version.data = snapshot.getSnapshotContents().bytes();
        version.metadata = change.applyTo(snapshot.getMetadata(), System.currentTimeMillis());
        if (saved == null || saved.version == snapshot.getBaseVersion()) {
            version.version = saved == null ? 1 : saved.version + 1;
            map.put(name, version);
        } else {
            saved.conflict = version;
        }
        System.out.println("[PlayGames] commit " + version.metadata);
        return new Snapshots.CommitResult(STATUS_OK);
    }

    /** Keeps the chosen copy as the saved game and opens it again. */
    public static synchronized Snapshots.OpenResult resolveConflict(String playerId, String conflictId, Snapshot chosen) {
        String name = chosen.getMetadata().getUniqueName();
        Saved saved = savesOf(playerId).get(name);
        if (saved == null || saved.conflict == null || !conflictId.equals(name + "#" + saved.version)) {
            return new Snapshots.OpenResult(STATUS_SNAPSHOT_CONFLICT_MISSING, null, null, null);
        }
        saved.data = chosen.getSnapshotContents().bytes();
        saved.metadata = chosen.getMetadata();
        saved.conflict = null;
        saved.version++;
        System.out.println("[PlayGames] resolved conflict of " + name);
        return new Snapshots.OpenResult(STATUS_OK, handle(saved, saved.version), null, null);
    }
}
