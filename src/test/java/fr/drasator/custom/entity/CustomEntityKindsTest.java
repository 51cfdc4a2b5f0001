/*
 * Gives each behaviour type a k_<id> definition with the same stats and spawns one creature per
 * definition. Each creature must be an instance of the original creature class for its behaviour,
 * must carry the definition's stats, and must keep its definition id when saved and loaded again.
 * It also checks the stalker's derived values, that the passive creature refuses damage and turns
 * toward the player, and that both creatures despawn once unseen for 30 ticks. The second test
 * checks that each behaviour maps to its own registered type and that unknown input falls back to
 * the stalker.
 */
package fr.drasator.custom.entity;

import static fr.drasator.custom.InWorld.def;
import static fr.drasator.custom.InWorld.testSpawn;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.GameDir;
import fr.drasator.custom.def.BehaviorType;
import fr.drasator.custom.init.CustomEntities;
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

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class CustomEntityKindsTest {

    private static Game game;

    @BeforeAll
    static void start() throws Exception {
        GameDir.fresh();
        for (BehaviorType b : BehaviorType.values()) {
            // Every definition shares the same stats, so one set of expected numbers works for all
            // behaviours.
            def("k_" + b.id(), "{\"behavior\":\"" + b.id() + "\",\"stats\":{\"health\":77,\"speed\":0.5,\"damage\":9,"
                    + "\"follow_range\":20,\"knockback_resistance\":0.25,\"detection_range\":12},"
                    + "\"behavior_params\":{\"breaks_blocks\":true,\"despawn_when_unseen_ticks\":30}}");
        }
        game = Game.start();
    }

    /** The original creature whose AI each behaviour runs. */
    private static final Map<BehaviorType, Class<?>> ORIGINAL = Map.ofEntries(
            Map.entry(BehaviorType.DRASATOR, DrasatorEntity.class), Map.entry(BehaviorType.STALKER, StalkerEntity.class),
            Map.entry(BehaviorType.CHASER, StareEntity.class), Map.entry(BehaviorType.LURKER, CaveStalkerEntity.class),
            Map.entry(BehaviorType.WATCHER, CaveWatcherEntity.class), Map.entry(BehaviorType.AMBUSH, TreeStalkerEntity.class),
            Map.entry(BehaviorType.PEEKER, WindowStalkerEntity.class), Map.entry(BehaviorType.TELEPORTER, Phase1Entity.class),
            Map.entry(BehaviorType.JUMPSCARE, SmilerEntity.class), Map.entry(BehaviorType.AGGRESSIVE, YellingCreatureEntity.class),
            Map.entry(BehaviorType.NIGHT, StalkingNightEntity.class), Map.entry(BehaviorType.PASSIVE, Monster.class));

    /**
     * Entity types are registered under the lctwixxel namespace.
     */
    private static EntityType<?> registered(String path) {
        return ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("lctwixxel", path));
    }

    @Test
    void eachBehaviourMakesItsOwnCreatureOnTheOriginalsAiWithTheDefinitionsStats() {
        // The runtime classes are collected to show that no two behaviours share one.
        Set<Class<?>> kinds = new HashSet<>();
        for (BehaviorType b : BehaviorType.values()) {
            LivingEntity e = (LivingEntity) testSpawn(game, "k_" + b.id());
            kinds.add(e.getClass());
            assertInstanceOf(ORIGINAL.get(b), e, b.id());
            // The checks below compare each value against the definition's health of 77, speed of
            // 0.5, follow range of 20 and knockback resistance of 0.25.
            assertEquals(77, e.m_21233_(), b.id());
            assertEquals(77, e.m_21223_(), b.id());
            assertEquals(0.5, e.m_21133_(Attributes.f_22279_), b.id());
            assertEquals(20, e.m_21133_(Attributes.f_22277_), b.id());
            assertEquals(0.25, e.m_21133_(Attributes.f_22278_), b.id());
            AttributeInstance damage = e.m_21051_(Attributes.f_22281_);
            // Some creature kinds have no damage attribute, so damage is only checked where it
            // exists.
            if (damage != null) assertEquals(9, damage.m_22135_(), b.id());

            // A new creature of the same type is loaded from this one's saved tag, so the
            // definition id must survive saving.
            Entity loaded = e.m_6095_().m_20615_(game.level);
            loaded.m_20258_(e.m_20240_(new CompoundTag()));
            assertEquals("k_" + b.id(), ((ICustomEntity) loaded).getDefinitionId(), b.id());
            // The creature is removed so it does not interfere with the later spawns.
            e.m_146870_();
        }
        assertEquals(12, kinds.size());

        CustomStalkerEntity stalker = (CustomStalkerEntity) testSpawn(game, "k_stalker");
        assertEquals(12, stalker.detectionRange());
        assertEquals(30, stalker.unseenDespawnTime());
        // The chase speed is the definition speed divided by 0.3 and multiplied by 1.34: 0.5 / 0.3
        // × 1.34 ≈ 2.2333.
        assertEquals(0.5 / 0.3 * 1.34, stalker.chaseSpeed(), 1e-9);
        assertEquals(9, stalker.chaseDamage());
        assertTrue(stalker.canBreakBlocks());
        CustomPassiveEntity passive = (CustomPassiveEntity) testSpawn(game, "k_passive");
        // A hit from the player is refused, and health stays at 77.
        assertFalse(passive.m_6469_(passive.m_269291_().m_269333_(game.player), 5));
        assertEquals(77, passive.m_21223_());

        game.moveTo(game.player.m_20185_(), game.player.m_20186_(), game.player.m_20189_(), 180, 0); // back turned
        // The definition sets despawn_when_unseen_ticks to 30, so both creatures remain after 29
        // ticks and are gone after one more.
        game.tick(29);
        Vec3 toPlayer = game.player.m_20182_().m_82546_(passive.m_20182_()).m_82541_();
        // A dot product above 0.99 between unit vectors means the creature is facing within about
        // 8 degrees of the player.
        assertTrue(passive.m_20154_().m_82526_(toPlayer) > 0.99, "faces the player");
        assertFalse(stalker.m_213877_() || passive.m_213877_());
        game.tick(1);
        assertTrue(stalker.m_213877_(), "unseen for its despawn time");
        assertTrue(passive.m_213877_());
    }

    @Test
    void eachBehaviourHasItsOwnRegisteredTypeAndAnUnknownOneIsAStalker() {
        Set<EntityType<?>> types = new HashSet<>();
        for (BehaviorType b : BehaviorType.values()) {
            // The type for each behaviour is the one registered as custom_<id>.
            assertSame(registered("custom_" + b.id()), CustomEntities.typeFor(b), b.id());
            assertTrue(CustomEntities.isImplemented(b));
            types.add(CustomEntities.typeFor(b));
        }
        assertEquals(12, types.size());
        // A null behaviour is given the custom stalker type.
        assertSame(CustomEntities.CUSTOM_STALKER.get(), CustomEntities.typeFor(null));
        assertSame(BehaviorType.STALKER, BehaviorType.byId("no_such_kind"));
        // An unknown id becomes STALKER, and its type creates a StalkerEntity.
        assertInstanceOf(StalkerEntity.class, CustomEntities.typeFor(BehaviorType.byId("no_such_kind")).m_20615_(game.level));
    }
}
