// Stand-in of Minecraft's ServerGamePacketListenerImpl for this mod: a player's connection; keeps what was sent.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** player */
    public final ServerPlayer f_9743_;
    /** the packets sent to this player's client, in order */
    public final List<Packet<?>> sent = new ArrayList<>();

    /**
     * Ignores server; Minecraft's keeps it.
     */
    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.f_9743_ = player;
    }

    /** send */
    public void m_9829_(Packet<?> packet) { sent.add(packet); }
}
