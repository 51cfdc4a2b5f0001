/*
 * Supplies the default attribute set for fourteen of the mod's entity types during Forge's
 * attribute creation event. Each entity class's createAttributes builder is finished with m_22265_
 * and paired with the matching registered type.
 */
package fr.drasator.events;

import fr.drasator.entity.CaveStalkerEntity;
import fr.drasator.entity.CaveWatcherEntity;
import fr.drasator.entity.DrasatorEntity;
import fr.drasator.entity.LittleStalkerEntity;
import fr.drasator.entity.OrimmyEntity;
import fr.drasator.entity.Phase1Entity;
import fr.drasator.entity.SmilerEntity;
import fr.drasator.entity.SquatterEntity;
import fr.drasator.entity.StalkerEntity;
import fr.drasator.entity.StalkingNightEntity;
import fr.drasator.entity.StareEntity;
import fr.drasator.entity.TreeStalkerEntity;
import fr.drasator.entity.WindowStalkerEntity;
import fr.drasator.entity.YellingCreatureEntity;
import fr.drasator.init.ModEntities;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Enregistre les attributs des entités.
 */
@Mod.EventBusSubscriber(modid = "lctwixxel", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEntityAttributes {

    /**
     * Listens on the mod bus, unlike the gameplay handlers in this package, because attribute
     * creation is part of mod loading. Forge fires it after registration, so each get call returns
     * a registered type.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // A living entity type added to ModEntities needs its own line here; a type left out gets
        // no default attributes from this handler.
        event.put(ModEntities.DRASATOR.get(), DrasatorEntity.createAttributes().m_22265_());
        event.put(ModEntities.STALKER.get(), StalkerEntity.createAttributes().m_22265_());
        event.put(ModEntities.STARE.get(), StareEntity.createAttributes().m_22265_());
        event.put(ModEntities.TREE_STALKER.get(), TreeStalkerEntity.createAttributes().m_22265_());
        event.put(ModEntities.WINDOW_STALKER.get(), WindowStalkerEntity.createAttributes().m_22265_());
        event.put(ModEntities.CAVE_STALKER.get(), CaveStalkerEntity.createAttributes().m_22265_());
        event.put(ModEntities.CAVE_WATCHER.get(), CaveWatcherEntity.createAttributes().m_22265_());
        // The stalker spawned by LittleStalkerSpawnHandler takes its attributes from this entry.
        event.put(ModEntities.LITTLE_STALKER.get(), LittleStalkerEntity.createAttributes().m_22265_());
        event.put(ModEntities.STALKING_NIGHT.get(), StalkingNightEntity.createAttributes().m_22265_());
        event.put(ModEntities.SMILER.get(), SmilerEntity.createAttributes().m_22265_());
        event.put(ModEntities.PHASE1.get(), Phase1Entity.createAttributes().m_22265_());
        event.put(ModEntities.SQUATTER.get(), SquatterEntity.createAttributes().m_22265_());
        event.put(ModEntities.ORIMMY.get(), OrimmyEntity.createAttributes().m_22265_());
        event.put(ModEntities.YELLING_CREATURE.get(), YellingCreatureEntity.createAttributes().m_22265_());
    }
}
