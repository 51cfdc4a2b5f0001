package fr.drasator.entity;

import static fr.drasator.entity.Encounters.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.init.EnemyteToolTier;
import fr.drasator.init.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

import standin.Game;

class SpawnEggsAndToolsTest {

    @Test
    void eachEggSpawnsItsCreatureTheTabsHoldTheModItemsAndTheToolsCarryTheTier() throws Exception {
        Game g = start().time(18000);
        // A null state clears a 25x3x25 pocket at y 40..42, so the eggs can be used on floor
        // blocks at y 39 and the player stands at y 40.
        fill(g, new BlockPos(-12, 40, -12), new BlockPos(12, 42, 12), null);
        g.moveTo(0.5, 40, 0.5, 0, 0);

        // The path match also catches the phase-one egg, which is not a SpawnEggItem. That is why
        // there are 14 eggs here but only 13 in the spawn-egg tab.
        List<Item> eggs = ForgeRegistries.ITEMS.getValues().stream().filter(i -> ForgeRegistries.ITEMS.getKey(i).m_135815_().endsWith("_spawn_egg")).toList();
        assertEquals(14, eggs.size());
        Map<Class<? extends Mob>, Entity> mine = new HashMap<>();
        for (int i = 0; i < eggs.size(); i++) {
            double angle = Math.PI * 2 * i / eggs.size();
            // The i-th egg goes at angle 2πi/14 on a circle of radius 10. For example, i=0 gives
            // (10, 39, 0), and i=7 gives cos π·10 = -10 with a sine near 0, so (-10, 39, 0).
            BlockPos floor = new BlockPos((int) Math.round(Math.cos(angle) * 10), 39, (int) Math.round(Math.sin(angle) * 10));
            Item egg = eggs.get(i);
            // A snapshot of the entities is taken before the use, and the difference after it is
            // exactly what the egg added.
            List<Entity> before = new ArrayList<>(g.level.entities());
            use(g, egg, floor);
            List<Entity> added = g.level.entities().stream().filter(e -> !before.contains(e)).toList();
            // The phase-one egg must add nothing, and continue skips the spawn checks that would
            // cast it to SpawnEggItem.
            if (egg == ModItems.PHASE1_SPAWN_EGG.get()) {
                assertFalse(egg instanceof SpawnEggItem);
                assertEquals(List.of(), added);
                continue;
            }
            assertEquals(1, added.size(), egg.toString());
            assertSame(((SpawnEggItem) egg).m_43228_(), added.get(0).m_6095_());
            assertTrue(g.player.m_21120_(InteractionHand.MAIN_HAND).m_41619_());
            // The map is keyed by runtime class, so the four lookups below each find the creature
            // their egg added.
            mine.put(((Mob) added.get(0)).getClass().asSubclass(Mob.class), added.get(0));
        }

        // On its first tick, each of these creatures takes the player, the nearest, as its target and turns to him.
        g.tick(1);
        for (Class<? extends Mob> type : List.of(SmilerEntity.class, SquatterEntity.class, OrimmyEntity.class, YellingCreatureEntity.class)) {
            Entity e = mine.get(type);
            assertTrue(e.m_6084_(), type.getSimpleName());
            // The expected yaw is atan2(dz, dx) in degrees minus 90. For a creature at (10, 40, 0)
            // and the player at (0.5, 40, 0.5), dz=0.5 and dx=-9.5, giving about 177-90 = 87.
            double yaw = Math.toDegrees(Math.atan2(g.player.m_20189_() - e.m_20189_(), g.player.m_20185_() - e.m_20185_())) - 90;
            // IEEEremainder by 360 folds the difference into -180..180, so yaws such as 190 and
            // -170 compare as equal within 1 degree.
            assertEquals(0.0, Math.IEEEremainder(e.m_146908_() - yaw, 360.0), 1.0, type.getSimpleName());
        }
        assertTrue(((OrimmyEntity) mine.get(OrimmyEntity.class)).getWarningTicks() > 0);

        // The spawn-egg tab must hold the 13 SpawnEggItem eggs in exactly this order, without the
        // phase-one egg.
        assertEquals(List.of(ModItems.DRASATOR_SPAWN_EGG, ModItems.STALKER_SPAWN_EGG, ModItems.STARE_SPAWN_EGG, ModItems.TREE_STALKER_SPAWN_EGG,
                ModItems.WINDOW_STALKER_SPAWN_EGG, ModItems.CAVE_STALKER_SPAWN_EGG, ModItems.CAVE_WATCHER_SPAWN_EGG, ModItems.LITTLE_STALKER_SPAWN_EGG,
                ModItems.STALKING_NIGHT_SPAWN_EGG, ModItems.SMILER_SPAWN_EGG, ModItems.SQUATTER_SPAWN_EGG, ModItems.ORIMMY_SPAWN_EGG,
                ModItems.YELLING_CREATURE_SPAWN_EGG).stream().map(RegistryObject::get).toList(), g.tabs.get(CreativeModeTabs.f_256731_));
        assertEquals(List.of(ModItems.LITTLE_PLUSHIE, ModItems.LITTLE_STEVE, ModItems.LITTLE_ORI, ModItems.LITTLE_APPLICATION, ModItems.LITTLE_VERITY,
                ModItems.ENEMYTE).stream().map(RegistryObject::get).toList(), g.tabs.get(CreativeModeTabs.f_256791_));
        assertEquals(List.of(ModItems.ENEMYTE_SWORD.get(), ModItems.ENEMYTE_AXE.get()), g.tabs.get(CreativeModeTabs.f_256797_));
        assertEquals(List.of(ModItems.ENEMYTE_PICKAXE, ModItems.ENEMYTE_AXE, ModItems.ENEMYTE_SHOVEL, ModItems.ENEMYTE_HOE).stream()
                .map(RegistryObject::get).toList(), g.tabs.get(CreativeModeTabs.f_256869_));

        ItemStack gem = new ItemStack(ModItems.ENEMYTE.get()), steve = new ItemStack(ModItems.LITTLE_STEVE.get());
        // Each entry lines up by index with the tools list below: sword, pickaxe, axe, shovel,
        // hoe.
        float[] damage = {3 + 2.5F, 1 + 2.5F, 6.5F + 2.5F, 1.5F + 2.5F, -2 + 2.5F};
        List<Supplier<Item>> tools = List.of(ModItems.ENEMYTE_SWORD, ModItems.ENEMYTE_PICKAXE, ModItems.ENEMYTE_AXE, ModItems.ENEMYTE_SHOVEL, ModItems.ENEMYTE_HOE);
        for (int i = 0; i < tools.size(); i++) {
            TieredItem tool = (TieredItem) tools.get(i).get();
            assertSame(EnemyteToolTier.ENEMYTE, tool.m_43314_());
            assertEquals(850, tool.m_41462_());
            assertEquals(1, tool.m_41459_());
            // The repair check must accept the Enemyte gem and refuse the plushie stack.
            assertTrue(tool.m_6832_(new ItemStack(tool), gem) && !tool.m_6832_(new ItemStack(tool), steve));
            // The sword's value comes from m_43299_ and the digger tools' value from m_40789_,
            // compared within 1e-6 because the values are floats.
            assertEquals(damage[i], tool instanceof SwordItem s ? s.m_43299_() : ((DiggerItem) tool).m_40789_(), 1e-6);
            // Only the four digger tools have a speed to check, so the sword skips this step.
            if (tool instanceof DiggerItem digger) assertEquals(7.0F, digger.speed());
        }
    }
}
