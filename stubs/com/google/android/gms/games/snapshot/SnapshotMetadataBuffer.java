/* Stand-in for Play Games services (a sign-in service and saved-games store, not rebuilt): the metadata of the stored snapshots, usable until its result is released. */
package com.google.android.gms.games.snapshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnapshotMetadataBuffer implements Iterable<SnapshotMetadata>
{
    private final List<SnapshotMetadata> items;

    SnapshotMetadataBuffer(List<SnapshotMetadata> items) { this.items = new ArrayList<SnapshotMetadata>(items); }

    public int getCount() { return items.size(); }

    public Iterator<SnapshotMetadata> iterator() { return items.iterator(); }

    void release() { items.clear(); }
}
