/* Stand-in for Play Games services (a sign-in service and saved-games store, not rebuilt): what describes one version of a snapshot. */
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.Player;

/**
 * A concrete class holding fixed fields, whereas Play Games declares SnapshotMetadata as an
 * interface; the fields are written to and read from a Parcel in one shared order.
 */
public class SnapshotMetadata implements Parcelable
{
    final String uniqueName;
    final String description;
    final long playedTime;
    final long lastModified;
    final String coverImageUrl;
    final String ownerName;
    /** Tells the versions of all snapshots apart. */
    final long version;

    SnapshotMetadata(String uniqueName, String description, long playedTime, long lastModified,
                     String coverImageUrl, String ownerName, long version)
    {
        this.uniqueName = uniqueName;
        this.description = description;
        this.playedTime = playedTime;
        this.lastModified = lastModified;
        this.coverImageUrl = coverImageUrl;
        this.ownerName = ownerName;
        this.version = version;
    }

    public String getUniqueName() { return uniqueName; }

    /**
     * This stub returns the unique name here, while Play Games keeps a title separate from the
     * unique name.
     */
    public String getTitle() { return uniqueName; }

    public String getDescription() { return description; }

    public long getPlayedTime() { return playedTime; }

    public long getLastModifiedTimestamp() { return lastModified; }

    public String getCoverImageUrl() { return coverImageUrl; }

    public Player getOwner() { return new Player(ownerName); }

    /** A copy that outlives the buffer it came from; these are never changed, so it is this one. */
    public SnapshotMetadata freeze() { return this; }

    @Override
    public String toString() { return "SnapshotMetadata{" + uniqueName + " v" + version + "}"; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(uniqueName);
        out.writeString(description);
        out.writeLong(playedTime);
        out.writeLong(lastModified);
        out.writeString(coverImageUrl);
        out.writeString(ownerName);
        out.writeLong(version);
    }

    public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
        public SnapshotMetadata createFromParcel(Parcel in)
        {
            return new SnapshotMetadata(in.readString(), in.readString(), in.readLong(), in.readLong(),
                    in.readString(), in.readString(), in.readLong());
        }

        public SnapshotMetadata[] newArray(int size) { return new SnapshotMetadata[size]; }
    };
}
