/* Stand-in for Play Games services (a sign-in service and saved-games store, not rebuilt): an open snapshot, which remembers the version it was opened on. */
package com.google.android.gms.games.snapshot;

public class Snapshot
{
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    Snapshot(SnapshotMetadata metadata, byte[] data)
    {
        this.metadata = metadata;
        contents = new SnapshotContents(data);
    }

    public SnapshotMetadata getMetadata() { return metadata; }

    public SnapshotContents getSnapshotContents() { return contents; }

    @Override
    public String toString() { return "Snapshot{" + metadata + "}"; }
}
