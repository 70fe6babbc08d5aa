/* Stand-in for Play Games services (a sign-in service and saved-games store, not rebuilt): the Games API and its saved-games service. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;

public final class Games
{
    public static final Api API = new Api("Games.API");
    public static final com.google.android.gms.games.snapshot.Snapshots Snapshots =
            new com.google.android.gms.games.snapshot.Snapshots();
}
