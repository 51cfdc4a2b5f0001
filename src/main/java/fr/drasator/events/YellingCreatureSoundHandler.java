/*
 * Plays the YELLING sound at a block position after a delay. schedule stores the dimension, the
 * position and a target game time DELAY ticks ahead. At the end of each server level's tick, the
 * handler plays every entry whose dimension matches that level and whose time has come, then
 * removes it.
 */
package fr.drasator.events;

import fr.drasator.init.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lctwixxel")
public class YellingCreatureSoundHandler {
    private static final int DELAY = 3_600;
    /**
     * One list is shared by every level, and entries from other dimensions stay untouched until
     * their own level ticks.
     */
    private static final List<ScheduledYell> SCHEDULED_YELLS = new ArrayList<>();

    private YellingCreatureSoundHandler() {
    }

    public static void schedule(ServerLevel level, BlockPos pos) {
        SCHEDULED_YELLS.add(new ScheduledYell(level.m_46472_(), pos.m_7949_(), level.m_46467_() + DELAY));
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }

        Iterator<ScheduledYell> iterator = SCHEDULED_YELLS.iterator();
        while (iterator.hasNext()) {
            ScheduledYell yell = iterator.next();
            // The check uses this level's own time, so a yell scheduled at 10,000 plays on the
            // first tick at or after 13,600 in that dimension.
            if (!yell.dimension.equals(level.m_46472_()) || level.m_46467_() < yell.playAtGameTime) {
                continue;
            }
            level.m_5594_(null, yell.pos, ModSounds.YELLING.get(), SoundSource.HOSTILE, 1.8F, 1.0F);
            iterator.remove();
        }
    }

    private record ScheduledYell(ResourceKey<Level> dimension, BlockPos pos, long playAtGameTime) {
    }
}
