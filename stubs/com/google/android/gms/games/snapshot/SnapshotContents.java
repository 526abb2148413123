// Stand-in for Play Games' SnapshotContents: the bytes of an open saved game.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents {
    private byte[] data;
    private boolean closed;

    SnapshotContents(byte[] data) {
        this.data = data;
    }

    public synchronized byte[] readFully() throws IOException {
        if (closed) {
            throw new IOException("snapshot contents are closed");
        }
        return data.clone();
    }

    public synchronized boolean writeBytes(byte[] content) {
        if (closed) {
            return false;
        }
        data = content.clone();
        return true;
    }

    /** The stand-in's own: the bytes as they are now. */
    public synchronized byte[] bytes() {
        return data.clone();
    }

    /** The stand-in's own: closes the contents once; false when they were closed already. */
    public synchronized boolean close() {
        boolean wasOpen = !closed;
        closed = true;
        return wasOpen;
    }
}
