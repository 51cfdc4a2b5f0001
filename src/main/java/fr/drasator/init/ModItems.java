/*
 * Declares the mod's items as deferred entries in one item register under the lctwixxel namespace:
 * block items for the plushie blocks, the enemyte material and its five tools, and spawn eggs.
 * Each static field holds a RegistryObject whose supplier runs only when Forge fires the item
 * registry event, and that happens only after ITEMS has been attached to an event bus. Calling
 * get() on a field before then throws. The suppliers look up ModBlocks and ModEntities, so those
 * registers must also be attached for the lookups to resolve.
 */
package fr.drasator.init;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registre central des items.
 *
 * === Enemyte (matériau custom) ===
 * Matériau + 5 outils via {@link EnemyteToolTier}.
 *
 * === Spawn eggs ===
 * Une entrée par entité.
 */
public class ModItems {
    /**
     * The private constructor keeps the class a static holder that is never instantiated.
     */
    private ModItems() {}

    /**
     * Every entry gets an id of the form lctwixxel:<name>, such as lctwixxel:enemyte_sword. A name
     * already used in this register is rejected when register is called.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "lctwixxel");

    // === Items des blocs peluches ===
    public static final RegistryObject<Item> LITTLE_PLUSHIE = ITEMS.register("little_plushie",
            () -> new BlockItem(ModBlocks.LITTLE_PLUSHIE.get(), new Item.Properties()));
    /**
     * The block is read with get() inside the supplier rather than when the class loads, because
     * ModBlocks entries are filled only after block registration, which Forge runs before item
     * registration. The same applies to the other plushie block items.
     */
    public static final RegistryObject<Item> LITTLE_STEVE = ITEMS.register("little_steve",
            () -> new BlockItem(ModBlocks.LITTLE_STEVE.get(), new Item.Properties()));
    public static final RegistryObject<Item> LITTLE_ORI = ITEMS.register("little_ori",
            () -> new BlockItem(ModBlocks.LITTLE_ORI.get(), new Item.Properties()));
    public static final RegistryObject<Item> LITTLE_APPLICATION = ITEMS.register("little_application",
            () -> new BlockItem(ModBlocks.LITTLE_APPLICATION.get(), new Item.Properties()));
    public static final RegistryObject<Item> LITTLE_VERITY = ITEMS.register("little_verity",
            () -> new BlockItem(ModBlocks.LITTLE_VERITY.get(), new Item.Properties()));

    // === Enemyte material ===
    public static final RegistryObject<Item> ENEMYTE = ITEMS.register("enemyte",
            () -> new Item(new Item.Properties()));

    /**
     * Vanilla tool constructors take the tier, a damage modifier added to the tier's own bonus,
     * and an attack-speed modifier added to the player's base speed of 4.0. The sword therefore
     * swings 4.0 - 2.4 = 1.6 times per second and deals 1 + 3 + the tier bonus.
     */
    public static final RegistryObject<Item> ENEMYTE_SWORD = ITEMS.register("enemyte_sword",
            () -> new SwordItem(EnemyteToolTier.ENEMYTE, 3, -2.4f, new Item.Properties()));
    /**
     * Works out to 4.0 - 2.8 = 1.2 swings per second and 1 + 1 + tier bonus damage.
     */
    public static final RegistryObject<Item> ENEMYTE_PICKAXE = ITEMS.register("enemyte_pickaxe",
            () -> new PickaxeItem(EnemyteToolTier.ENEMYTE, 1, -2.8f, new Item.Properties()));
    /**
     * The axe takes a float damage modifier, giving 1 + 6.5 + tier bonus damage at 4.0 - 3.1 = 0.9
     * swings per second, the slowest of the five tools.
     */
    public static final RegistryObject<Item> ENEMYTE_AXE = ITEMS.register("enemyte_axe",
            () -> new AxeItem(EnemyteToolTier.ENEMYTE, 6.5f, -3.1f, new Item.Properties()));
    /**
     * Works out to 4.0 - 3.0 = 1.0 swing per second and 1 + 1.5 + tier bonus damage.
     */
    public static final RegistryObject<Item> ENEMYTE_SHOVEL = ITEMS.register("enemyte_shovel",
            () -> new ShovelItem(EnemyteToolTier.ENEMYTE, 1.5f, -3.0f, new Item.Properties()));
    /**
     * The negative modifier cuts damage to 1 - 2 + tier bonus, while 4.0 - 1.0 = 3.0 swings per
     * second makes it the fastest of the five.
     */
    public static final RegistryObject<Item> ENEMYTE_HOE = ITEMS.register("enemyte_hoe",
            () -> new HoeItem(EnemyteToolTier.ENEMYTE, -2, -1.0f, new Item.Properties()));

    // === Spawn eggs ===
    public static final RegistryObject<Item> DRASATOR_SPAWN_EGG = ITEMS.register("drasator_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.DRASATOR, 0x090909, 0xD8D0C4, new Item.Properties()));
    /**
     * Each egg receives the ModEntities RegistryObject itself as a supplier instead of calling
     * get(), so the entity type is resolved only when the egg needs it. The two hex ints are the
     * egg's base and spot colours.
     */
    public static final RegistryObject<Item> STALKER_SPAWN_EGG = ITEMS.register("stalker_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.STALKER, 0x111111, 0x777777, new Item.Properties()));
    public static final RegistryObject<Item> TREE_STALKER_SPAWN_EGG = ITEMS.register("tree_stalker_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.TREE_STALKER, 0x102010, 0x5F8A3A, new Item.Properties()));
    public static final RegistryObject<Item> STARE_SPAWN_EGG = ITEMS.register("stare_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.STARE, 0x050505, 0xE6E6E6, new Item.Properties()));
    public static final RegistryObject<Item> WINDOW_STALKER_SPAWN_EGG = ITEMS.register("window_stalker_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.WINDOW_STALKER, 0x1A1A24, 0xC9D6FF, new Item.Properties()));
    public static final RegistryObject<Item> CAVE_STALKER_SPAWN_EGG = ITEMS.register("cave_stalker_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.CAVE_STALKER, 0x050506, 0x4C4C55, new Item.Properties()));
    public static final RegistryObject<Item> CAVE_WATCHER_SPAWN_EGG = ITEMS.register("cave_watcher_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.CAVE_WATCHER, 0x08080A, 0xB5B5BD, new Item.Properties()));
    public static final RegistryObject<Item> LITTLE_STALKER_SPAWN_EGG = ITEMS.register("little_stalker_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.LITTLE_STALKER, 0x11100D, 0xD7D2A7, new Item.Properties()));
    public static final RegistryObject<Item> STALKING_NIGHT_SPAWN_EGG = ITEMS.register("stalking_night_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.STALKING_NIGHT, 0x050509, 0x9AA0B8, new Item.Properties()));
    public static final RegistryObject<Item> SMILER_SPAWN_EGG = ITEMS.register("smiler_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.SMILER, 0x020202, 0xD6DDD2, new Item.Properties()));
    // Simple item, sans entité associée.
    public static final RegistryObject<Item> PHASE1_SPAWN_EGG = ITEMS.register("phase1_spawn_egg",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SQUATTER_SPAWN_EGG = ITEMS.register("squatter_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.SQUATTER, 0x15110D, 0xD2CAB4, new Item.Properties()));
    public static final RegistryObject<Item> ORIMMY_SPAWN_EGG = ITEMS.register("orimmy_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ORIMMY, 0x0C0712, 0x7D37FF, new Item.Properties()));
    /**
     * A new egg needs only one more entry with a registry name unused in ITEMS and a supplier for
     * its entity type.
     */
    public static final RegistryObject<Item> YELLING_CREATURE_SPAWN_EGG = ITEMS.register("yelling_creature_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.YELLING_CREATURE, 0x050505, 0xD8D8D8, new Item.Properties()));
}
