// Stand-in of Minecraft's ServerPlayer for this mod: a connected player on the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    private final MinecraftServer server;
    private GameType gameType = GameType.SURVIVAL;
    /**
     * Starts at 0 and is set only through setPermissionLevel, where Minecraft asks the server for
     * the profile's level.
     */
    private int permissionLevel;
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.server = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(server, this);
    }

    @Override
    public MinecraftServer m_20194_() { return server; }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** setGameMode */
    public boolean m_143403_(GameType type) {
        // Only stores the mode, where Minecraft also updates the game mode and sends packets to
        // the client.
        boolean changed = type != gameType;
        this.gameType = type;
        return changed;
    }

    @Override
    public boolean m_7500_() { return gameType == GameType.CREATIVE; }

    @Override
    public boolean m_5833_() { return gameType == GameType.SPECTATOR; }

    /** the operator level this player was given */
    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    /** hasPermissions */
    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    /** getRespawnPosition */
    public BlockPos m_8961_() { return respawnPosition; }

    /** getRespawnDimension */
    public ResourceKey<Level> m_8963_() { return respawnDimension; }

    /** setRespawnPosition */
    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        // The angle, forced flag and sendMessage are ignored; Minecraft stores the angle and
        // forced flag too.
        this.respawnDimension = dimension;
        this.respawnPosition = pos;
    }
}
