/* Stand-in for Play Games services (a sign-in service and saved-games store, not rebuilt): a player. */
package com.google.android.gms.games;

public class Player
{
    private final String displayName;

    public Player(String displayName) { this.displayName = displayName; }

    public String getDisplayName() { return displayName; }
}
