/*
 * Registers fourteen monster entity types under the lctwixxel namespace through a
 * DeferredRegister. Each type is built with EntityType.Builder.m_20704_ from its entity
 * constructor and MobCategory.MONSTER. It then receives two floats through m_20699_, an integer
 * through m_20702_, and a name through m_20712_ that matches its registry path. The types are
 * created only when the entity registry fires.
 */
package fr.drasator.init;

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

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {
    /**
     * As with any DeferredRegister, the suppliers below run only after ENTITIES is attached to the
     * mod event bus. Calls such as STARE.get() in the spawn handlers work only after registration.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "lctwixxel");

    /**
     * This type is registered under the path lctwixxel, the same as the mod id, so its full id is
     * lctwixxel:lctwixxel and not a name taken from the field.
     */
    public static final RegistryObject<EntityType<DrasatorEntity>> DRASATOR = ENTITIES.register("lctwixxel",
            () -> EntityType.Builder.m_20704_(DrasatorEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7F, 2.0F)
                    .m_20702_(8)
                    .m_20712_("lctwixxel"));

    /**
     * STALKER has the widest first m_20699_ value among the types passed 32 through m_20702_, at
     * 1.7F.
     */
    public static final RegistryObject<EntityType<StalkerEntity>> STALKER = ENTITIES.register("stalker",
            () -> EntityType.Builder.m_20704_(StalkerEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.7F, 2.8F)
                    .m_20702_(32)
                    .m_20712_("stalker"));

    /**
     * StareSpawnHandler uses STARE to create entities with m_20615_ and to check for active
     * monsters of this type, so renaming or removing it affects that handler.
     */
    public static final RegistryObject<EntityType<StareEntity>> STARE = ENTITIES.register("stare",
            () -> EntityType.Builder.m_20704_(StareEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 2.2F)
                    .m_20702_(32)
                    .m_20712_("stare"));

    /**
     * DRASATOR and TREE_STALKER are the only two types passed 8 through m_20702_.
     */
    public static final RegistryObject<EntityType<TreeStalkerEntity>> TREE_STALKER = ENTITIES.register("tree_stalker",
            () -> EntityType.Builder.m_20704_(TreeStalkerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 2.0F)
                    .m_20702_(8)
                    .m_20712_("tree_stalker"));

    public static final RegistryObject<EntityType<WindowStalkerEntity>> WINDOW_STALKER = ENTITIES.register("window_stalker",
            () -> EntityType.Builder.m_20704_(WindowStalkerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 1.8F)
                    .m_20702_(32)
                    .m_20712_("window_stalker"));

    /**
     * CAVE_STALKER and YELLING_CREATURE share 1.25F as their first m_20699_ value but differ in
     * the second.
     */
    public static final RegistryObject<EntityType<CaveStalkerEntity>> CAVE_STALKER = ENTITIES.register("cave_stalker",
            () -> EntityType.Builder.m_20704_(CaveStalkerEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.25F, 2.55F)
                    .m_20702_(32)
                    .m_20712_("cave_stalker"));

    public static final RegistryObject<EntityType<CaveWatcherEntity>> CAVE_WATCHER = ENTITIES.register("cave_watcher",
            () -> EntityType.Builder.m_20704_(CaveWatcherEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 2.0F)
                    .m_20702_(32)
                    .m_20712_("cave_watcher"));

    public static final RegistryObject<EntityType<LittleStalkerEntity>> LITTLE_STALKER = ENTITIES.register("little_stalker",
            () -> EntityType.Builder.m_20704_(LittleStalkerEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.2F, 1.2F)
                    .m_20702_(32)
                    .m_20712_("little_stalker"));

    public static final RegistryObject<EntityType<StalkingNightEntity>> STALKING_NIGHT = ENTITIES.register("stalking_night",
            () -> EntityType.Builder.m_20704_(StalkingNightEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 1.9F)
                    .m_20702_(32)
                    .m_20712_("stalking_night"));

    /**
     * From SMILER to the end of the class, every type passes 64 through m_20702_. The entries
     * before it use 32, apart from the two that use 8.
     */
    public static final RegistryObject<EntityType<SmilerEntity>> SMILER = ENTITIES.register("smiler",
            () -> EntityType.Builder.m_20704_(SmilerEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.15F, 3.6F)
                    .m_20702_(64)
                    .m_20712_("smiler"));

    /**
     * PHASE1 pairs the smallest first m_20699_ value here, 0.55F, with a tall second value of
     * 3.15F.
     */
    public static final RegistryObject<EntityType<Phase1Entity>> PHASE1 = ENTITIES.register("phase1",
            () -> EntityType.Builder.m_20704_(Phase1Entity::new, MobCategory.MONSTER)
                    .m_20699_(0.55F, 3.15F)
                    .m_20702_(64)
                    .m_20712_("phase1"));

    public static final RegistryObject<EntityType<SquatterEntity>> SQUATTER = ENTITIES.register("squatter",
            () -> EntityType.Builder.m_20704_(SquatterEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.72F, 2.05F)
                    .m_20702_(64)
                    .m_20712_("squatter"));

    public static final RegistryObject<EntityType<OrimmyEntity>> ORIMMY = ENTITIES.register("orimmy",
            () -> EntityType.Builder.m_20704_(OrimmyEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 2.6F)
                    .m_20702_(64)
                    .m_20712_("orimmy"));

    /**
     * YELLING_CREATURE has the largest second m_20699_ value of all fourteen types, at 4.0F.
     */
    public static final RegistryObject<EntityType<YellingCreatureEntity>> YELLING_CREATURE = ENTITIES.register("yelling_creature",
            () -> EntityType.Builder.m_20704_(YellingCreatureEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.25F, 4.0F)
                    .m_20702_(64)
                    .m_20712_("yelling_creature"));

    /**
     * The class holds only static registry fields, so the private constructor keeps it from being
     * instantiated.
     */
    private ModEntities() {
    }
}
