// Stand-in for Play Games' Achievement: one achievement of the game as the player has it.
package com.google.android.gms.games.achievement;

/**
 * Lacks the library's getType, getCurrentSteps and getTotalSteps, so incremental progress cannot
 * be read.
 */
public final class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String id;
    private final String name;
    private final String description;
    private final int state;
    private final long lastUpdatedTimestamp;

    public Achievement(String id, String name, String description, int state, long lastUpdatedTimestamp) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.state = state;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public String getAchievementId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getState() {
        return state;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }
}
