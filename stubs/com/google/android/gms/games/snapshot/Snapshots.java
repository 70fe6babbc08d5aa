/*
 * Stand-in for Play Games services (a sign-in service and saved-games store, not rebuilt): the saved games of the signed-in player, kept in memory by unique name. A commit of a
 * snapshot that was opened before the last commit of its name is kept as a conflict, which the
 * next open by name answers until resolveConflict keeps one version.
 */
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class Snapshots
{
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
    /** The saved-games screen, and the arguments that its intent carries. */
    public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SHOW_SELECT_SNAPSHOT";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ALLOW_CREATE = "allowCreate";
    public static final String EXTRA_ALLOW_DELETE = "allowDelete";
    public static final String EXTRA_MAX_SNAPSHOTS = "maxSnapshots";
    private static final String PLAYER_NAME = "Player";

    public static class OpenSnapshotResult
    {
        private final Status status;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;
        private final String conflictId;

        OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId)
        {
            status = new Status(statusCode);
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
            this.conflictId = conflictId;
        }

        public Status getStatus() { return status; }

        public Snapshot getSnapshot() { return snapshot; }

        public Snapshot getConflictingSnapshot() { return conflictingSnapshot; }

        public String getConflictId() { return conflictId; }
    }

    public static class LoadSnapshotsResult
    {
        private final SnapshotMetadataBuffer snapshots;

        LoadSnapshotsResult(SnapshotMetadataBuffer snapshots) { this.snapshots = snapshots; }

        public Status getStatus() { return new Status(GamesStatusCodes.STATUS_OK); }

        public SnapshotMetadataBuffer getSnapshots() { return snapshots; }

        public void release() { snapshots.release(); }
    }

    public static class DeleteSnapshotResult
    {
        private final Status status;

        DeleteSnapshotResult(int statusCode) { status = new Status(statusCode); }

        public Status getStatus() { return status; }
    }

    /** One version of a snapshot: its metadata and data. */
    private static class Version
    {
        final SnapshotMetadata metadata;
        final byte[] data;

        Version(SnapshotMetadata metadata, byte[] data)
        {
            this.metadata = metadata;
            this.data = data;
        }

        Snapshot open() { return new Snapshot(metadata, data); }
    }

    private static class Slot
    {
        Version stored;
        Version conflict;
        String conflictId;
    }

    private final Map<GoogleApiClient, Map<String, Slot>> players = new WeakHashMap<GoogleApiClient, Map<String, Slot>>();
    private long lastVersion;
    private int lastConflict;

    private Map<String, Slot> slots(GoogleApiClient client)
    {
        if (!client.isConnected() || !client.hasApi(Games.API))
            throw new IllegalStateException("The client is not connected to " + Games.API);
        Map<String, Slot> slots = players.get(client);
        if (slots == null) {
            slots = new LinkedHashMap<String, Slot>();
            players.put(client, slots);
        }
        return slots;
    }

    private Version version(String name, String description, long playedTime, String coverImageUrl, byte[] data)
    {
        return new Version(new SnapshotMetadata(name, description, playedTime, System.currentTimeMillis(),
                coverImageUrl, PLAYER_NAME, ++lastVersion), data);
    }

    private static PendingResult<OpenSnapshotResult> opened(int statusCode, Snapshot snapshot)
    {
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(statusCode, snapshot, null, null));
    }

    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String uniqueName, boolean createIfNotFound)
    {
        Map<String, Slot> slots = slots(client);
        Slot slot = slots.get(uniqueName);
        if (slot == null) {
            if (!createIfNotFound)
                return opened(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null);
            slot = new Slot();
            slot.stored = version(uniqueName, "", 0, null, new byte[0]);
            slots.put(uniqueName, slot);
        }
        if (slot.conflict != null)
            return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT,
                    slot.stored.open(), slot.conflict.open(), slot.conflictId));
        return opened(GamesStatusCodes.STATUS_OK, slot.stored.open());
    }

    /** Opens the version that the metadata describes: the conflicting one, or else the stored one. */
    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, SnapshotMetadata metadata)
    {
        Slot slot = slots(client).get(metadata.getUniqueName());
        if (slot == null)
            return opened(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null);
        boolean conflicting = slot.conflict != null && slot.conflict.metadata.version == metadata.version;
        return opened(GamesStatusCodes.STATUS_OK, (conflicting ? slot.conflict : slot.stored).open());
    }

    /**
     * Returns nothing, unlike Play services, whose commitAndClose answers with a PendingResult of
     * the commit.
     */
    public synchronized void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change)
    {
        SnapshotMetadata opened = snapshot.getMetadata();
        Map<String, Slot> slots = slots(client);
        Slot slot = slots.get(opened.uniqueName);
        if (slot == null) {
            slot = new Slot();
            slots.put(opened.uniqueName, slot);
        }
        // The bitmap itself is never kept; only a made-up URL naming its width and height is
        // stored, where Play services uploads the image and gives back a real URL.
        String cover = change.coverImage == null ? opened.coverImageUrl : "memory://snapshots/" + opened.uniqueName
                + "/cover-" + change.coverImage.getWidth() + "x" + change.coverImage.getHeight() + ".png";
        Version committed = version(opened.uniqueName, change.description, change.playedTimeMillis, cover,
                snapshot.getSnapshotContents().data);
        if (slot.stored == null || slot.stored.metadata.version == opened.version)
            slot.stored = committed;
        else {
            slot.conflict = committed;
            slot.conflictId = "conflict-" + (++lastConflict);
        }
        snapshot.getSnapshotContents().closed = true;
    }

    /** Closes the snapshot and keeps nothing of it. */
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot)
    {
        snapshot.getSnapshotContents().closed = true;
    }

    public synchronized PendingResult<LoadSnapshotsResult> load(GoogleApiClient client, boolean forceReload)
    {
        // forceReload is ignored; the list is always built from what is held in memory.
        List<SnapshotMetadata> list = new ArrayList<SnapshotMetadata>();
        for (Slot slot : slots(client).values())
            list.add(slot.stored.metadata);
        return new PendingResult<LoadSnapshotsResult>(new LoadSnapshotsResult(new SnapshotMetadataBuffer(list)));
    }

    public synchronized PendingResult<DeleteSnapshotResult> delete(GoogleApiClient client, SnapshotMetadata metadata)
    {
        boolean deleted = slots(client).remove(metadata.getUniqueName()) != null;
        return new PendingResult<DeleteSnapshotResult>(new DeleteSnapshotResult(
                deleted ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND));
    }

    /** Keeps the given snapshot, with its data, as the stored version and drops the conflict. */
    public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot)
    {
        for (Slot slot : slots(client).values()) {
            if (snapshot != null && conflictId.equals(slot.conflictId)) {
                slot.stored = new Version(snapshot.getMetadata(), snapshot.getSnapshotContents().data);
                slot.conflict = null;
                slot.conflictId = null;
                return opened(GamesStatusCodes.STATUS_OK, slot.stored.open());
            }
        }
        return opened(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT_MISSING, null);
    }

    public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton,
                                          boolean allowDelete, int maxSnapshots)
    {
        return new Intent(ACTION_SELECT_SNAPSHOT)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_ALLOW_CREATE, allowAddButton)
                .putExtra(EXTRA_ALLOW_DELETE, allowDelete)
                .putExtra(EXTRA_MAX_SNAPSHOTS, maxSnapshots);
    }
}
