// Stand-in for Play Games' SnapshotMetadata: what is known of a saved game besides its bytes. It
// travels in the saved-game picker's result intent.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * In Play Games, SnapshotMetadata is an interface whose objects come from the service. Here it is
 * a final class with a public constructor, so any code can build one.
 */
public final class SnapshotMetadata implements Parcelable {
    private final String uniqueName;
    private final String description;
    private final long playedTime;
    private final long progressValue;
    private final long lastModifiedTimestamp;
    private final Bitmap coverImage;

    public SnapshotMetadata(String uniqueName, String description, long playedTime, long progressValue,
                            long lastModifiedTimestamp, Bitmap coverImage) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.playedTime = playedTime;
        this.progressValue = progressValue;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
        this.coverImage = coverImage;
    }

    /**
     * Play Games gives getters for the description, played time and progress value, but here the
     * unique name and last-modified time are the only public getters.
     */
    public String getUniqueName() {
        return uniqueName;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    SnapshotMetadata change(String newDescription, Long newPlayedTime, Long newProgress, Bitmap newCover, long modified) {
        return new SnapshotMetadata(uniqueName, newDescription != null ? newDescription : description,
                newPlayedTime != null ? newPlayedTime : playedTime, newProgress != null ? newProgress : progressValue,
                modified, newCover != null ? newCover : coverImage);
    }

    @Override
    public String toString() {
        return uniqueName + " {description=" + description + ", playedTime=" + playedTime + ", progress=" + progressValue
                + ", modified=" + lastModifiedTimestamp + (coverImage == null ? "" : ", cover=" + coverImage.getWidth() + "x" + coverImage.getHeight()) + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uniqueName);
        out.writeString(description);
        out.writeLong(playedTime);
        out.writeLong(progressValue);
        out.writeLong(lastModifiedTimestamp);
        out.writeParcelable(coverImage, flags);
    }

    public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
        @Override
        public SnapshotMetadata createFromParcel(Parcel in) {
            return new SnapshotMetadata(in.readString(), in.readString(), in.readLong(), in.readLong(), in.readLong(),
                    in.<Bitmap>readParcelable(Bitmap.class.getClassLoader()));
        }

        @Override
        public SnapshotMetadata[] newArray(int size) {
            return new SnapshotMetadata[size];
        }
    };
}
