/*
 * Plays a plushie's voice sound at the block when m_6227_ runs with f_46443_ false. It stores, per
 * dimension and position, the game time until which that plushie stays silent, so a voice given a
 * length in ticks is not restarted early. Plushies built without a voice return PASS and record
 * nothing.
 */
package fr.drasator.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.RegistryObject;

/**
 * A placed little plushie. The named ones carry a voice, played at the block when a
 * player uses it; a long voice line gives its length in ticks, and the plushie does not
 * talk over itself until it is done.
 */
public class LittlePlushieBlock extends Block {
    private final RegistryObject<SoundEvent> voice;
    private final int voiceTicks;
    /**
     * One block instance serves every placed copy, so deadlines are keyed by dimension and then by
     * position. Each value is the game time at which that copy may speak again.
     */
    private final Map<ResourceKey<Level>, Map<BlockPos, Long>> talkingUntil = new HashMap<>();

    public LittlePlushieBlock(Properties properties) {
        this(properties, null, 0);
    }

    public LittlePlushieBlock(Properties properties, RegistryObject<SoundEvent> voice) {
        this(properties, voice, 0);
    }

    public LittlePlushieBlock(Properties properties, RegistryObject<SoundEvent> voice, int voiceTicks) {
        super(properties);
        this.voice = voice;
        this.voiceTicks = voiceTicks;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (voice == null) {
            return InteractionResult.PASS;
        }
        if (!level.f_46443_) {
            long now = level.m_46467_();
            Map<BlockPos, Long> here = talkingUntil.computeIfAbsent(level.m_46472_(), dimension -> new HashMap<>());
            // A position never heard defaults to Long.MIN_VALUE, so its first use always plays.
            // With voiceTicks 126, a voice started at time 1000 stores 1126: a use at 1125 gets
            // CONSUME and one at 1126 plays. With 0 ticks the stored time equals now, so a second
            // use in the same tick plays again.
            if (now < here.getOrDefault(pos, Long.MIN_VALUE)) {
                return InteractionResult.CONSUME;
            }
            here.put(pos.m_7949_(), now + voiceTicks);
            level.m_5594_(null, pos, voice.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
