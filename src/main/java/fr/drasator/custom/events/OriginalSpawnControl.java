package fr.drasator.custom.events;

import fr.drasator.custom.config.ServerConfig;
import fr.drasator.custom.entity.ICustomEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * When the server config blocks original spawns, cancels natural, triggered,
 * chunk-generation and structure spawns of the original mobs through
 * {@link MobSpawnEvent.FinalizeSpawn}. Custom mobs ({@link ICustomEntity})
 * and other spawn types are never touched.
 */
@Mod.EventBusSubscriber(modid = "lctwixxel")
public final class OriginalSpawnControl {

    private OriginalSpawnControl() { }

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!ServerConfig.blockOriginalSpawns()) {
            return;
        }
        MobSpawnType type = event.getSpawnType();
        // Only these four spawn types are cancelled; any other type passes through.
        if (type != MobSpawnType.NATURAL && type != MobSpawnType.TRIGGERED
                && type != MobSpawnType.CHUNK_GENERATION && type != MobSpawnType.STRUCTURE) {
            return;
        }
        if (isOriginalDrasatorCreature(event.getEntity())) {
            // Both flags are set: one stops the mob from being added, and the other skips its
            // finalization.
            event.setSpawnCancelled(true);
            event.setCanceled(true);
        }
    }

    /** The mod's own entity types, minus the framework's custom_* mobs. */
    public static boolean isOriginalDrasatorCreature(Entity entity) {
        // Custom mobs are excluded by type before any id check, whatever their registry name.
        if (entity == null || entity instanceof ICustomEntity) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // The type must be registered under "lctwixxel", with a path not starting with "custom_".
        return id != null && "lctwixxel".equals(id.m_135827_())
                && !id.m_135815_().startsWith("custom_");
    }
}
