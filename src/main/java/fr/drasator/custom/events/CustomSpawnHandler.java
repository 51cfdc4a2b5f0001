/*
 * Runs a spawn pass every CHECK_INTERVAL server ticks over each level that has players. For each
 * eligible player and each enabled definition, it checks dimension, per-player cooldown, time of
 * day, a random chance and a nearby cap, then tries to place one entity. Cooldowns live in
 * COOLDOWNS, keyed by player UUID and then definition id. They tick down only during passes and
 * are dropped when the player logs out. A successful placement fires the definition's on_spawn
 * trigger through CustomEventExecutor.fire.
 */
package fr.drasator.custom.events;

import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.def.DefinitionStore;
import fr.drasator.custom.def.SpawnSettings;
import fr.drasator.custom.entity.ICustomEntity;
import fr.drasator.custom.init.CustomEntities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Spawns enabled custom entities near players according to each definition's
 * spawn settings: dimensions, night/day, height and light bounds, distance
 * band, nearby cap and per-player cooldowns.
 */
@Mod.EventBusSubscriber(modid = "lctwixxel")
public final class CustomSpawnHandler {

    /** How often (ticks) spawn attempts run. */
    private static final int CHECK_INTERVAL = 40;
    /**
     * The number of random positions tried for one definition and player before giving up until
     * the next pass.
     */
    private static final int PLACEMENT_ATTEMPTS = 8;

    /**
     * One counter is shared by all levels and is advanced only by onServerTick.
     */
    private static int tickCounter = 0;
    /** Per-player, per-entity remaining cooldown in ticks. */
    private static final Map<UUID, Map<String, Integer>> COOLDOWNS = new HashMap<>();

    private CustomSpawnHandler() { }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so the counter advances once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        // The counter reaches 40 on every fortieth tick and is then reset, giving one pass per 40
        // ticks.
        if (++tickCounter < CHECK_INTERVAL) return;
        tickCounter = 0;

        List<CustomEntityDefinition> definitions = DefinitionStore.enabled();
        if (definitions.isEmpty()) return;

        for (ServerLevel level : event.getServer().m_129785_()) {
            List<ServerPlayer> players = level.m_6907_();
            if (players.isEmpty()) continue;
            String dimension = level.m_46472_().m_135782_().toString();

            for (ServerPlayer player : players) {
                // Players skipped here get no cooldown entry and their existing cooldowns do not
                // count down.
                if (player.m_7500_() || player.m_5833_()) continue;
                Map<String, Integer> playerCooldowns =
                        COOLDOWNS.computeIfAbsent(player.m_20148_(), k -> new HashMap<>());

                for (CustomEntityDefinition def : definitions) {
                    SpawnSettings spawn = def.spawn();
                    if (!spawn.enabled() || !spawn.dimensions().contains(dimension)) continue;

                    int remaining = playerCooldowns.getOrDefault(def.id(), 0);
                    // The definition is skipped while its cooldown is positive, and the cooldown
                    // drops by 40 per pass. For example, with cooldownTicks 100, the next passes
                    // store 60, 20 and then -20, and the fourth pass after the spawn may spawn
                    // again, 160 ticks later.
                    if (remaining > 0) {
                        playerCooldowns.put(def.id(), remaining - CHECK_INTERVAL);
                        continue;
                    }
                    if (!timeOfDayAllows(level, spawn)) continue;
                    // spawn.chance() is compared with a random double from the level's random
                    // source, so a higher chance passes more often.
                    if (level.f_46441_.m_188500_() > spawn.chance()) continue;
                    // The cap counts existing entities of this definition near the player, not all
                    // custom entities.
                    if (countNearby(level, player, def) >= spawn.maxNearby()) continue;

                    if (trySpawn(level, player, def)) {
                        // The cooldown is set only on success, so a failed placement tries again
                        // on the next pass.
                        playerCooldowns.put(def.id(), spawn.cooldownTicks());
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        // A player who rejoins starts with no cooldowns.
        COOLDOWNS.remove(event.getEntity().m_20148_());
    }

    // -- helpers -------------------------------------------------------------

    private static boolean timeOfDayAllows(ServerLevel level, SpawnSettings spawn) {
        boolean night = level.m_46462_();
        return night ? spawn.night() : spawn.day();
    }

    private static int countNearby(ServerLevel level, ServerPlayer player, CustomEntityDefinition def) {
        // The box radius is at least 64 or twice maxDistance, so maxDistance 40 gives 80. It is
        // built by passing the player's m_20191_ through m_82400_ with that radius.
        double radius = Math.max(64.0, def.spawn().maxDistance() * 2.0);
        AABB box = player.m_20191_().m_82400_(radius);
        int count = 0;
        for (Entity e : level.m_45933_(null, box)) {
            // Matching uses the definition id, because one entity type is chosen per behavior and
            // can serve several definitions.
            if (e instanceof ICustomEntity custom && def.id().equals(custom.getDefinitionId())) {
                count++;
            }
        }
        return count;
    }

    private static boolean trySpawn(ServerLevel level, ServerPlayer player, CustomEntityDefinition def) {
        EntityType<?> type = CustomEntities.typeFor(def.behavior());
        if (type == null) return false;
        SpawnSettings spawn = def.spawn();

        for (int attempt = 0; attempt < PLACEMENT_ATTEMPTS; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            // Distance is uniform between minDistance and maxDistance. For example, min 24, max 40
            // and a random value of 0.5 give 32.
            double distance = spawn.minDistance()
                    + level.f_46441_.m_188500_() * (spawn.maxDistance() - spawn.minDistance());
            int x = (int) Math.round(player.m_20185_() + Math.cos(angle) * distance);
            int z = (int) Math.round(player.m_20189_() + Math.sin(angle) * distance);
            // The m_5736_ height is used only for this loaded check; the real y comes from the
            // heightmap below.
            if (!level.m_46749_(new BlockPos(x, level.m_5736_(), z))) continue;  // loaded chunks only

            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (y < spawn.minY() || y > spawn.maxY()) continue;

            BlockPos pos = new BlockPos(x, y, z);
            // The block at pos and the one from m_7494_ must both pass m_60795_, otherwise this
            // attempt is dropped.
            if (!level.m_8055_(pos).m_60795_() || !level.m_8055_(pos.m_7494_()).m_60795_()) continue;
            int light = level.m_45517_(LightLayer.BLOCK, pos);
            // Only the block light layer is tested against minLight and maxLight.
            if (light < spawn.minLight() || light > spawn.maxLight()) continue;

            Entity entity = type.m_20615_(level);
            // A failed entity creation ends the whole spawn attempt without trying other
            // positions.
            if (entity == null) return false;
            // The entity is centred on the block with a random yaw from 0 to 360 and pitch 0.
            entity.m_7678_(x + 0.5, y, z + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
            if (entity instanceof ICustomEntity custom) {
                // The definition id is set before the entity joins the level, so countNearby and
                // the on_spawn trigger both see it.
                custom.setDefinitionId(def.id());
            }
            if (entity instanceof Mob mob) {
                mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
            }
            // on_spawn fires only after the entity is added to the level, so its actions can act
            // on an entity that is already in the world.
            level.m_7967_(entity);
            CustomEventExecutor.fire(entity, def, "on_spawn");
            return true;
        }
        return false;
    }
}
