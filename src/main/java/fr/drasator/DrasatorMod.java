/*
 * Entry point that Forge constructs when loading the mod. It attaches the deferred registries for
 * entities, blocks, items, sounds and the custom entity set to the mod event bus, sets up
 * networking, and subscribes four lifecycle handlers. Common setup gives each entity type a spawn
 * placement and a spawn predicate on the main thread. Client setup hooks the inventory screen
 * listeners, the renderer event is forwarded to ClientSetup, and creative tab building adds spawn
 * eggs, small items and Enemyte gear to four tabs.
 */
package fr.drasator;

import com.mojang.logging.LogUtils;

import fr.drasator.custom.CustomFramework;
import fr.drasator.custom.init.CustomEntities;
import fr.drasator.entity.CaveStalkerEntity;
import fr.drasator.entity.DrasatorEntity;
import fr.drasator.entity.StalkerEntity;
import fr.drasator.entity.StareEntity;
import fr.drasator.entity.YellingCreatureEntity;
import fr.drasator.events.MonsterSpawnRules;
import fr.drasator.init.ModBlocks;
import fr.drasator.init.ModEntities;
import fr.drasator.init.ModItems;
import fr.drasator.init.ModSounds;
import fr.drasator.network.ModNetworking;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * The annotation value must equal the mod id declared in the mod metadata, or Forge will not load
 * this class as the mod.
 */
@Mod(DrasatorMod.MODID)
public class DrasatorMod {
    /**
     * Read by the annotation above, so the annotation and the constant cannot disagree.
     */
    public static final String MODID = "lctwixxel";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once during mod loading; a deferred register only creates its entries if it is attached
     * to the mod bus here, before the registry events fire.
     */
    public DrasatorMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        
        // Register deferred registries
        ModEntities.ENTITIES.register(modEventBus);
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModSounds.SOUNDS.register(modEventBus);
        
        // Register networking
        ModNetworking.register();
        
        // Custom Entity Creator registrations
        CustomEntities.ENTITIES.register(modEventBus);
        CustomFramework.init(modEventBus);
        
        // Register event listeners for the mod bus
        modEventBus.addListener(this::commonSetup);
        // Client setup fires only on the physical client, so the screen listeners are never
        // installed on a dedicated server.
        modEventBus.addListener(this::clientSetup);
        modEventBus.addListener(this::registerRenderers);
        modEventBus.addListener(this::addCreativeItems);
        
        LOGGER.info("[LC/Twixxel Entities Creator] loaded");
    }

    /**
     * Setup events are dispatched in parallel across mods, so the placement work is wrapped in
     * enqueueWork to run on the main thread afterwards, because the shared spawn placement table
     * must not be written from parallel threads.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        // Each call pairs an entity type with ground placement, the MOTION_BLOCKING_NO_LEAVES
        // heightmap for choosing the spawn height (leaves are skipped, so a tree canopy does not
        // raise the spot), and a predicate deciding whether the spawn is allowed.
        event.enqueueWork(() -> {
            // Register entity spawn placements
            SpawnPlacements.m_21754_(ModEntities.STALKER.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    StalkerEntity::checkStalkerSpawnRules);
            SpawnPlacements.m_21754_(ModEntities.STARE.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    StareEntity::checkStareSpawnRules);
            SpawnPlacements.m_21754_(ModEntities.DRASATOR.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    DrasatorEntity::checkDrasatorSpawnRules);
            SpawnPlacements.m_21754_(ModEntities.CAVE_STALKER.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    CaveStalkerEntity::checkCaveStalkerSpawnRules);
            // Cave watcher defers to the shared MonsterSpawnRules check with the level, spawn
            // reason and type; position and random are not used.
            SpawnPlacements.m_21754_(ModEntities.CAVE_WATCHER.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (type, level, spawnType, pos, random) -> MonsterSpawnRules.canNaturalSpawnOneAtATime(level, spawnType, type));
            // A constant false predicate rejects every spawn that consults placement rules.
            // Stalking night, like smiler, phase1 and orimmy below, therefore appears only through
            // paths that skip this check.
            SpawnPlacements.m_21754_(ModEntities.STALKING_NIGHT.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (type, level, spawnType, pos, random) -> false);
            SpawnPlacements.m_21754_(ModEntities.SMILER.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (type, level, spawnType, pos, random) -> false);
            SpawnPlacements.m_21754_(ModEntities.PHASE1.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (type, level, spawnType, pos, random) -> false);
            // Squatter uses the same shared rule as cave watcher.
            SpawnPlacements.m_21754_(ModEntities.SQUATTER.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (type, level, spawnType, pos, random) -> MonsterSpawnRules.canNaturalSpawnOneAtATime(level, spawnType, type));
            SpawnPlacements.m_21754_(ModEntities.ORIMMY.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (type, level, spawnType, pos, random) -> false);
            SpawnPlacements.m_21754_(ModEntities.YELLING_CREATURE.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    YellingCreatureEntity::checkYellingCreatureSpawnRules);

            // Custom entities never spawn naturally
            for (RegistryObject customEntity : List.of(
                    CustomEntities.CUSTOM_DRASATOR,
                    CustomEntities.CUSTOM_STALKER,
                    CustomEntities.CUSTOM_CHASER,
                    CustomEntities.CUSTOM_LURKER,
                    CustomEntities.CUSTOM_WATCHER,
                    CustomEntities.CUSTOM_AMBUSH,
                    CustomEntities.CUSTOM_PEEKER,
                    CustomEntities.CUSTOM_TELEPORTER,
                    CustomEntities.CUSTOM_JUMPSCARE,
                    CustomEntities.CUSTOM_AGGRESSIVE,
                    CustomEntities.CUSTOM_NIGHT,
                    CustomEntities.CUSTOM_PASSIVE
            )) {
                // The raw RegistryObject type makes get return Object, hence the cast to
                // EntityType; every custom type gets the same always-false predicate.
                SpawnPlacements.m_21754_((EntityType) customEntity.get(),
                        SpawnPlacements.Type.ON_GROUND,
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (type, level, spawnType, pos, random) -> false);
            }
        });
    }

    /**
     * The screen listeners are installed from the main thread through enqueueWork, after the
     * parallel client setup phase.
     */
    private void clientSetup(final FMLClientSetupEvent event) {
        event.enqueueWork(ClientSetup::init);
    }

    /**
     * Forwards the mod-bus renderer event unchanged to ClientSetup, which holds all renderer
     * references.
     */
    private void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        ClientSetup.registerRenderers(event);
    }

    /**
     * Called once per creative tab being built. The tab key is compared by identity against four
     * vanilla tab keys, only a matching tab receives items, and every other tab passes through
     * untouched.
     */
    private void addCreativeItems(final BuildCreativeModeTabContentsEvent event) {
        // This tab receives the mod's spawn eggs in the order listed.
        if (event.getTabKey() == CreativeModeTabs.f_256731_) {
            event.accept(ModItems.DRASATOR_SPAWN_EGG);
            event.accept(ModItems.STALKER_SPAWN_EGG);
            event.accept(ModItems.STARE_SPAWN_EGG);
            event.accept(ModItems.TREE_STALKER_SPAWN_EGG);
            event.accept(ModItems.WINDOW_STALKER_SPAWN_EGG);
            event.accept(ModItems.CAVE_STALKER_SPAWN_EGG);
            event.accept(ModItems.CAVE_WATCHER_SPAWN_EGG);
            event.accept(ModItems.LITTLE_STALKER_SPAWN_EGG);
            event.accept(ModItems.STALKING_NIGHT_SPAWN_EGG);
            event.accept(ModItems.SMILER_SPAWN_EGG);
            event.accept(ModItems.SQUATTER_SPAWN_EGG);
            event.accept(ModItems.ORIMMY_SPAWN_EGG);
            event.accept(ModItems.YELLING_CREATURE_SPAWN_EGG);
        }
        // The small collectible items and the Enemyte material go to a separate tab.
        if (event.getTabKey() == CreativeModeTabs.f_256791_) {
            event.accept(ModItems.LITTLE_PLUSHIE);
            event.accept(ModItems.LITTLE_STEVE);
            event.accept(ModItems.LITTLE_ORI);
            event.accept(ModItems.LITTLE_APPLICATION);
            event.accept(ModItems.LITTLE_VERITY);
            event.accept(ModItems.ENEMYTE);
        }
        // Sword and axe go here, and the axe is added again in the next block, so it shows in both
        // tabs.
        if (event.getTabKey() == CreativeModeTabs.f_256797_) {
            event.accept(ModItems.ENEMYTE_SWORD);
            event.accept(ModItems.ENEMYTE_AXE);
        }
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.accept(ModItems.ENEMYTE_PICKAXE);
            event.accept(ModItems.ENEMYTE_AXE);
            event.accept(ModItems.ENEMYTE_SHOVEL);
            event.accept(ModItems.ENEMYTE_HOE);
        }
    }
}
