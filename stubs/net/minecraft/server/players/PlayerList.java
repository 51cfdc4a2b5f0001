// Stand-in of Minecraft's PlayerList for this mod: the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Always 10; Minecraft's comes from settings.
     */
    private int viewDistance = 10;

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }
    /** getViewDistance */
    public int m_11312_() { return viewDistance; }

    /** getPlayer */
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }
}
