/*
 * Registers one entity type per behavior archetype in a deferred register, each built from a
 * factory, a box size and a tracking range under the MONSTER category. A static EnumMap ties each
 * BehaviorType constant put in its initializer to its registry entry. Callers resolve the entity
 * type for a definition's behavior through typeFor, and check whether that behavior has its own
 * type through isImplemented. The nested Attributes subscriber gives every type its default
 * attributes when the mod bus posts attribute creation, reusing the attribute builders of existing
 * entity classes.
 */
package fr.drasator.custom.init;

import fr.drasator.custom.def.BehaviorType;
import fr.drasator.custom.entity.CustomAggressiveEntity;
import fr.drasator.custom.entity.CustomAmbushEntity;
import fr.drasator.custom.entity.CustomChaserEntity;
import fr.drasator.custom.entity.CustomDrasatorEntity;
import fr.drasator.custom.entity.CustomJumpscareEntity;
import fr.drasator.custom.entity.CustomLurkerEntity;
import fr.drasator.custom.entity.CustomNightEntity;
import fr.drasator.custom.entity.CustomPassiveEntity;
import fr.drasator.custom.entity.CustomPeekerEntity;
import fr.drasator.custom.entity.CustomStalkerEntity;
import fr.drasator.custom.entity.CustomTeleporterEntity;
import fr.drasator.custom.entity.CustomWatcherEntity;
import fr.drasator.entity.CaveStalkerEntity;
import fr.drasator.entity.CaveWatcherEntity;
import fr.drasator.entity.DrasatorEntity;
import fr.drasator.entity.Phase1Entity;
import fr.drasator.entity.SmilerEntity;
import fr.drasator.entity.StalkerEntity;
import fr.drasator.entity.StalkingNightEntity;
import fr.drasator.entity.StareEntity;
import fr.drasator.entity.TreeStalkerEntity;
import fr.drasator.entity.WindowStalkerEntity;
import fr.drasator.entity.YellingCreatureEntity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The 12 generic entity types backing the data-driven creator, one per
 * behavior archetype. Which type an instance uses is derived from its behavior.
 */
public final class CustomEntities {

    /**
     * Entries added through register only become entity types once this register is attached to a
     * mod event bus and the entity registry event fires; until then the RegistryObject fields
     * below report isPresent() as false.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "lctwixxel");

    // ── 12 types: name, factory, width, height, tracking range ──────────────
    public static final RegistryObject<EntityType<CustomDrasatorEntity>> CUSTOM_DRASATOR =
            register("custom_drasator",   CustomDrasatorEntity::new,   0.7F,  2.0F,  8);
    /**
     * Tracking ranges differ per type: drasator and ambush use 8, teleporter, jumpscare and
     * aggressive use 64, the rest 32.
     */
    public static final RegistryObject<EntityType<CustomStalkerEntity>> CUSTOM_STALKER =
            register("custom_stalker",   CustomStalkerEntity::new,   1.7F,  2.8F, 32);
    public static final RegistryObject<EntityType<CustomChaserEntity>> CUSTOM_CHASER =
            register("custom_chaser",    CustomChaserEntity::new,    0.8F,  2.2F, 32);
    public static final RegistryObject<EntityType<CustomLurkerEntity>> CUSTOM_LURKER =
            register("custom_lurker",    CustomLurkerEntity::new,    1.25F, 2.55F, 32);
    public static final RegistryObject<EntityType<CustomWatcherEntity>> CUSTOM_WATCHER =
            register("custom_watcher",   CustomWatcherEntity::new,   0.8F,  2.0F, 32);
    public static final RegistryObject<EntityType<CustomAmbushEntity>> CUSTOM_AMBUSH =
            register("custom_ambush",    CustomAmbushEntity::new,    0.8F,  2.0F,  8);
    public static final RegistryObject<EntityType<CustomPeekerEntity>> CUSTOM_PEEKER =
            register("custom_peeker",    CustomPeekerEntity::new,    0.8F,  1.8F, 32);
    public static final RegistryObject<EntityType<CustomTeleporterEntity>> CUSTOM_TELEPORTER =
            register("custom_teleporter", CustomTeleporterEntity::new, 0.55F, 3.15F, 64);
    public static final RegistryObject<EntityType<CustomJumpscareEntity>> CUSTOM_JUMPSCARE =
            register("custom_jumpscare", CustomJumpscareEntity::new, 1.15F, 3.6F, 64);
    public static final RegistryObject<EntityType<CustomAggressiveEntity>> CUSTOM_AGGRESSIVE =
            register("custom_aggressive", CustomAggressiveEntity::new, 1.25F, 4.0F, 64);
    public static final RegistryObject<EntityType<CustomNightEntity>> CUSTOM_NIGHT =
            register("custom_night",     CustomNightEntity::new,     0.8F,  1.9F, 32);
    public static final RegistryObject<EntityType<CustomPassiveEntity>> CUSTOM_PASSIVE =
            register("custom_passive",   CustomPassiveEntity::new,   0.8F,  2.0F, 32);

    /**
     * Shared by all twelve fields. The supplier lambda captures the arguments and runs only when
     * the registry asks for the type. The builder chain then receives the factory with MONSTER,
     * the width and height, the tracking value and the name, and the same name is the registry
     * path in the lctwixxel namespace.
     */
    private static <T extends Entity> RegistryObject<EntityType<T>> register(
            String name, EntityType.EntityFactory<T> factory, float width, float height, int tracking) {
        return ENTITIES.register(name, () -> EntityType.Builder
                .m_20704_(factory, MobCategory.MONSTER)
                .m_20699_(width, height)
                .m_20702_(tracking)
                .m_20712_(name));
    }

    // ── Behavior → entity type.
    private static final Map<BehaviorType, RegistryObject<? extends EntityType<?>>> BY_BEHAVIOR =
            new EnumMap<>(BehaviorType.class);
    static {
        // Each constant maps to one field; a constant left out of these puts makes typeFor fall
        // back to the stalker entry and isImplemented return false.
        BY_BEHAVIOR.put(BehaviorType.DRASATOR,   CUSTOM_DRASATOR);
        BY_BEHAVIOR.put(BehaviorType.STALKER,   CUSTOM_STALKER);
        BY_BEHAVIOR.put(BehaviorType.CHASER,    CUSTOM_CHASER);
        BY_BEHAVIOR.put(BehaviorType.LURKER,    CUSTOM_LURKER);
        BY_BEHAVIOR.put(BehaviorType.WATCHER,   CUSTOM_WATCHER);
        BY_BEHAVIOR.put(BehaviorType.AMBUSH,    CUSTOM_AMBUSH);
        BY_BEHAVIOR.put(BehaviorType.PEEKER,    CUSTOM_PEEKER);
        BY_BEHAVIOR.put(BehaviorType.TELEPORTER, CUSTOM_TELEPORTER);
        BY_BEHAVIOR.put(BehaviorType.JUMPSCARE, CUSTOM_JUMPSCARE);
        BY_BEHAVIOR.put(BehaviorType.AGGRESSIVE, CUSTOM_AGGRESSIVE);
        BY_BEHAVIOR.put(BehaviorType.NIGHT,     CUSTOM_NIGHT);
        BY_BEHAVIOR.put(BehaviorType.PASSIVE,   CUSTOM_PASSIVE);
    }

    /**
     * Holds static registrations only, so the private constructor keeps it from being
     * instantiated.
     */
    private CustomEntities() {}

    /**
     * The EntityType backing the given behavior. Falls back to STALKER for a
     * behavior without a registered type.
     */
    public static EntityType<?> typeFor(BehaviorType behavior) {
        // EnumMap.get returns null for a null behavior as well as for one without a put, so
        // typeFor(null) also takes the stalker fallback.
        RegistryObject<? extends EntityType<?>> ro = BY_BEHAVIOR.get(behavior);
        // The fallback also applies when the entry exists but the registry has not filled it yet:
        // typeFor(NIGHT) before registration swaps ro for the stalker entry.
        if (ro == null || !ro.isPresent()) ro = BY_BEHAVIOR.get(BehaviorType.STALKER);
        // Null comes back only when STALKER itself has no map entry.
        return ro == null ? null : ro.get();
    }

    /** Whether {@code behavior} has its own registered entity type (not a stalker fallback). */
    public static boolean isImplemented(BehaviorType behavior) {
        // Unlike typeFor there is no fallback: false for null, for a constant without an entry,
        // and for an entry the registry has not filled.
        RegistryObject<? extends EntityType<?>> ro = BY_BEHAVIOR.get(behavior);
        return ro != null && ro.isPresent();
    }

    /**
     * Listens on the MOD bus, where the attribute creation event is posted; each of the twelve
     * types gets one put below.
     */
    @Mod.EventBusSubscriber(modid = "lctwixxel", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Attributes {
        @SubscribeEvent
        public static void register(EntityAttributeCreationEvent event) {
            // Default attributes borrowed from the matching built-in entity.
            event.put(CUSTOM_DRASATOR.get(),    DrasatorEntity.createAttributes().m_22265_());
            // Each put builds a fresh attribute set from the named class's createAttributes(), so
            // changing that class changes the custom type too, e.g. the chaser follows StareEntity
            // and the aggressive type YellingCreatureEntity.
            event.put(CUSTOM_STALKER.get(),    StalkerEntity.createAttributes().m_22265_());
            event.put(CUSTOM_CHASER.get(),     StareEntity.createAttributes().m_22265_());
            event.put(CUSTOM_LURKER.get(),     CaveStalkerEntity.createAttributes().m_22265_());
            event.put(CUSTOM_WATCHER.get(),    CaveWatcherEntity.createAttributes().m_22265_());
            event.put(CUSTOM_AMBUSH.get(),     TreeStalkerEntity.createAttributes().m_22265_());
            event.put(CUSTOM_PEEKER.get(),     WindowStalkerEntity.createAttributes().m_22265_());
            event.put(CUSTOM_TELEPORTER.get(), Phase1Entity.createAttributes().m_22265_());
            event.put(CUSTOM_JUMPSCARE.get(),  SmilerEntity.createAttributes().m_22265_());
            event.put(CUSTOM_AGGRESSIVE.get(), YellingCreatureEntity.createAttributes().m_22265_());
            event.put(CUSTOM_NIGHT.get(),      StalkingNightEntity.createAttributes().m_22265_());
            // The passive type is the only one taking attributes from its own custom class rather
            // than a built-in entity.
            event.put(CUSTOM_PASSIVE.get(),    CustomPassiveEntity.createAttributes().m_22265_());
        }
    }
}
