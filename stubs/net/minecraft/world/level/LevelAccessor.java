// Stand-in of Minecraft's LevelAccessor for this mod: changes blocks, holds entities and players.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Only the calls this mod uses are declared here, all abstract, in this stub; Minecraft's
 * interface has more supertypes and supplies several of these, such as getDifficulty, as default
 * methods.
 */
public interface LevelAccessor extends LevelReader {
    /** setBlock */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    /** addFreshEntity */
    boolean m_7967_(Entity entity);
    /** players */
    List<? extends Player> m_6907_();
    /** getPlayerByUUID */
    Player m_46003_(UUID uuid);
    /** getNearestPlayer */
    Player m_45930_(Entity entity, double distance);
    /** getEntities */
    List<Entity> m_45933_(Entity except, AABB box);
    /** getEntitiesOfClass */
    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);
    /** getEntitiesOfClass */
    <T extends Entity> List<T> m_45976_(Class<T> type, AABB box);
    /** getCurrentDifficultyAt */
    DifficultyInstance m_6436_(BlockPos pos);
    /** getDifficulty */
    Difficulty m_46791_();
    /** getServer */
    MinecraftServer m_7654_();
    /** playSound */
    void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
    /** getDayTime */
    long m_46468_();
}
