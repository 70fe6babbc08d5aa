/* Stand-in for Play Games services (a sign-in service and saved-games store, not rebuilt): the data of an open snapshot. */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents
{
    byte[] data;
    /** Set once the snapshot is committed or discarded; its contents can no longer be used. */
    boolean closed;

    SnapshotContents(byte[] data) { this.data = data.clone(); }

    public boolean writeBytes(byte[] content)
    {
        if (closed)
            return false;
        data = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException
    {
        if (closed)
            throw new IOException("The snapshot is closed");
        return data.clone();
    }
}
