// Stand-in of Minecraft's LocalPlayer for this mod: the client's view of the server player, taken each tick by syncFrom.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends AbstractClientPlayer {
    private int permissionLevel;
    private boolean creative;
    private boolean spectator;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Takes the server player's position, rotation, motion, age, health, game mode and permission level. */
    public void syncFrom(Player server) {
        m_6034_(server.m_20185_(), server.m_20186_(), server.m_20189_());
        f_19854_ = server.f_19854_;
        f_19855_ = server.f_19855_;
        f_19856_ = server.f_19856_;
        f_19790_ = server.f_19790_;
        f_19791_ = server.f_19791_;
        f_19792_ = server.f_19792_;
        m_146922_(server.m_146908_());
        m_146926_(server.m_146909_());
        m_5616_(server.m_6080_());
        f_19859_ = server.f_19859_;
        f_19860_ = server.f_19860_;
        m_20256_(server.m_20184_());
        f_19797_ = server.f_19797_;
        m_21153_(server.m_21223_());
        // Game mode is copied here; Minecraft reads it from the connection's player info.
        creative = server.m_7500_();
        spectator = server.m_5833_();
        permissionLevel = 0;
        for (int level = 4; level > 0; level--) {
            if (server.m_20310_(level)) {
                permissionLevel = level;
                break;
            }
        }
    }

    /** hasPermissions */
    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    @Override
    public boolean m_7500_() { return creative; }

    @Override
    public boolean m_5833_() { return spectator; }
}
