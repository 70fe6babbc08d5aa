/* Stand-in for Play Games services (a sign-in service and saved-games store, not rebuilt): the metadata that a commit writes. */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/**
 * An unset field is committed as null or 0 here, while Play services keeps the snapshot's current
 * value for any field a change leaves unset.
 */
public class SnapshotMetadataChange
{
    String description;
    long playedTimeMillis;
    Bitmap coverImage;

    public static class Builder
    {
        private final SnapshotMetadataChange change = new SnapshotMetadataChange();

        public Builder setDescription(String description)
        {
            change.description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis)
        {
            change.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage)
        {
            change.coverImage = coverImage;
            return this;
        }

        public SnapshotMetadataChange build() { return change; }
    }
}
