// Stand-in for Play Games' Snapshots API (saved games kept by PlayGamesService for the connected
// player): open, commit or discard, conflict resolution, and the intent of the saved-game picker. The
// picker's result carries EXTRA_SNAPSHOT_METADATA for a chosen save or EXTRA_SNAPSHOT_NEW.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesService;

/**
 * In Play Games, Snapshots is an interface reached through Games.Snapshots. Here it is a class
 * whose methods call PlayGamesService directly.
 */
public class Snapshots {
    public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SHOW_SELECT_SNAPSHOT";
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

    public interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();

        Snapshot getConflictingSnapshot();

        String getConflictId();
    }

    public interface CommitSnapshotResult extends Result {
    }

    /** The stand-in's own result of an open. */
    public static final class OpenResult implements OpenSnapshotResult {
        private final Status status;
        private final Snapshot snapshot, conflicting;
        private final String conflictId;

        public OpenResult(int statusCode, Snapshot snapshot, Snapshot conflicting, String conflictId) {
            this.status = new Status(statusCode);
            this.snapshot = snapshot;
            this.conflicting = conflicting;
            this.conflictId = conflictId;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public Snapshot getSnapshot() {
            return snapshot;
        }

        @Override
        public Snapshot getConflictingSnapshot() {
            return conflicting;
        }

        @Override
        public String getConflictId() {
            return conflictId;
        }
    }

    /** The stand-in's own result of a commit. */
    public static final class CommitResult implements CommitSnapshotResult {
        private final Status status;

        public CommitResult(int statusCode) {
            this.status = new Status(statusCode);
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
        // The service call finishes before this returns, so the PendingResult already holds its
        // outcome. Play Games does the work asynchronously.
        return new PendingResult<OpenSnapshotResult>(PlayGamesService.openSnapshot(client.checkConnected(), fileName, createIfNotFound));
    }

    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        return new PendingResult<CommitSnapshotResult>(PlayGamesService.commit(client.checkConnected(), snapshot, metadataChange));
    }

    /** Closes an open snapshot without keeping changes to it. */
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        // Only the contents are closed, and PlayGamesService is never called here. Play Games also
        // tells its service that the snapshot was discarded.
        snapshot.getSnapshotContents().close();
    }

    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        return new PendingResult<OpenSnapshotResult>(PlayGamesService.resolveConflict(client.checkConnected(), conflictId, snapshot));
    }

    public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        client.checkConnected();
        return new Intent(ACTION_SELECT_SNAPSHOT)
                .putExtra("title", title)
                .putExtra("allowAddButton", allowAddButton)
                .putExtra("allowDelete", allowDelete)
                .putExtra("maxSnapshots", maxSnapshots);
    }
}
