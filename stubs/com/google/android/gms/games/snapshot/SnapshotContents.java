/* Stand-in for Play Games services (a sign-in service and saved-games store, not rebuilt): the data of an open snapshot. */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents
{
    byte[] data;

    SnapshotContents(byte[] data) { this.data = data.clone(); }

    public boolean writeBytes(byte[] content)
    {
        data = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException { return data.clone(); }
}
