// Stand-in for Play Games' SnapshotMetadataChange: the metadata a commit changes (unset parts keep
// their value).
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/**
 * Unlike the Play Games class, this one has no getters for the values it holds. They are read only
 * through applyTo.
 */
public final class SnapshotMetadataChange {
    private final String description;
    private final Long playedTimeMillis;
    private final Long progressValue;
    private final Bitmap coverImage;

    private SnapshotMetadataChange(Builder builder) {
        description = builder.description;
        playedTimeMillis = builder.playedTimeMillis;
        progressValue = builder.progressValue;
        coverImage = builder.coverImage;
    }

    /** The stand-in's own: the metadata after this change, committed at the given time. */
    public SnapshotMetadata applyTo(SnapshotMetadata metadata, long modified) {
        return metadata.change(description, playedTimeMillis, progressValue, coverImage, modified);
    }

    public static final class Builder {
        private String description;
        private Long playedTimeMillis;
        private Long progressValue;
        private Bitmap coverImage;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setProgressValue(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(this);
        }
    }
}
