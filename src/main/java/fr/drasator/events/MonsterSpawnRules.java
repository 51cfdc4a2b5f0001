/*
 * Static spawn checks shared by the event handlers: an opening-phase test comparing the level's
 * m_46467_ value with OPENING_PHASE_END, and a one-at-a-time rule that scans a server level's
 * entities for a live one of a given type.
 */
package fr.drasator.events;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;

public final class MonsterSpawnRules {
    public static final long OPENING_PHASE_END = 6000L;

    public static boolean isFirstDay(ServerLevel level) {
        return isOpeningPhase(level);
    }

    public static boolean isOpeningPhase(ServerLevel level) {
        // Strict less-than, so at exactly 6000 the opening phase is already over.
        return level.m_46467_() < OPENING_PHASE_END;
    }

    public static boolean canNaturalSpawnOneAtATime(ServerLevelAccessor level, MobSpawnType reason, EntityType<?> type) {
        // Any reason other than NATURAL passes; NATURAL passes only when no matching entity is
        // active.
        return reason != MobSpawnType.NATURAL || !hasActiveMonsterOfType(level, type);
    }

    public static boolean hasActiveMonsterOfType(ServerLevelAccessor level, EntityType<?> type) {
        // An accessor that is not a ServerLevel cannot be scanned and reports false.
        if (level instanceof ServerLevel serverLevel) {
            for (Entity entity : serverLevel.m_8583_()) {
                if (entity.m_6084_() && entity.m_6095_() == type) {
                    return true;
                }
            }
        }

        return false;
    }

    private MonsterSpawnRules() {
    }
}
