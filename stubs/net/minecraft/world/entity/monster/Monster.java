// Stand-in of Minecraft's Monster for this mod: a hostile mob and its spawn rule.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Monster extends PathfinderMob {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 5;
    }

    /** createMonsterAttributes */
    public static AttributeSupplier.Builder m_33035_() { return Mob.m_21552_().m_22266_(Attributes.f_22281_); }

    @Override
    public SoundSource m_5720_() { return SoundSource.HOSTILE; }

    /** isPreventingPlayerRest */
    public boolean m_6935_(Player player) { return true; }

    /** isDarkEnoughToSpawn: no sky light and little block light */
    public static boolean m_219009_(ServerLevelAccessor level, BlockPos pos, RandomSource random) {
        // Minecraft also tests the light level with the sky darkened for time of day and thunder,
        // and takes the block-light limit from the dimension; this stub checks only these two raw
        // values.
        return level.m_45517_(LightLayer.SKY, pos) <= random.m_188503_(32) && level.m_45517_(LightLayer.BLOCK, pos) == 0;
    }

    /** checkMonsterSpawnRules: not peaceful, dark enough, and solid ground below */
    public static boolean m_219013_(EntityType<? extends Monster> type, ServerLevelAccessor level, MobSpawnType reason,
                                    BlockPos pos, RandomSource random) {
        return level.m_46791_() != Difficulty.PEACEFUL && m_219009_(level, pos, random)
                && (reason == MobSpawnType.SPAWNER || level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_()));
    }
}
