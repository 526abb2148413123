// Stand-in for Play Games' Snapshot: an open saved game (metadata and contents), remembering the
// version it was opened from.
package com.google.android.gms.games.snapshot;

public final class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;
    private final int baseVersion;

    public Snapshot(SnapshotMetadata metadata, byte[] data, int baseVersion) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(data);
        this.baseVersion = baseVersion;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    /**
     * The stub's own getter, absent from the library's Snapshot.
     */
    public int getBaseVersion() {
        return baseVersion;
    }
}
