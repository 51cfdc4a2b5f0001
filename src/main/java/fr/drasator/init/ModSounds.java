/*
 * Registers the mod's sound events in a deferred sound register under the lctwixxel namespace.
 * Every field goes through reg, which uses a single string as both the registry name and the
 * sound's location. Each constant therefore resolves to lctwixxel:<name> once SOUNDS is on an
 * event bus and Forge fires the sound registry event. The fields are grouped by the creature or
 * feature they belong to, and only the string passed to reg counts as the id.
 */
package fr.drasator.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Enregistrement de tous les SoundEvent du mod.
 */
public class ModSounds {
    /**
     * SOUNDS must stay declared above every reg call. Static fields initialise top to bottom, so a
     * reg call placed earlier would see SOUNDS still null and throw a NullPointerException when
     * the class loads.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "lctwixxel");

    /**
     * Helper : enregistre un SoundEvent portant le même nom que son identifiant.
     */
    private static RegistryObject<SoundEvent> reg(String name) {
        // The supplier delays building the event until registration. For reg("stare_seen"), the
        // registry entry is lctwixxel:stare_seen and the event built by SoundEvent.m_262824_
        // points at that same location, so the two cannot drift apart.
        return SOUNDS.register(name,
                () -> SoundEvent.m_262824_(new ResourceLocation("lctwixxel", name)));
    }

    // === Stare ===
    public static final RegistryObject<SoundEvent> STARE = reg("stare");
    public static final RegistryObject<SoundEvent> STARE_SEEN = reg("stare_seen");
    public static final RegistryObject<SoundEvent> STARE_RUN = reg("stare_run");
    public static final RegistryObject<SoundEvent> STARE_BYE = reg("stare_bye");
    public static final RegistryObject<SoundEvent> STARE_MUSIC = reg("stare_music");

    // === Spotted ===
    public static final RegistryObject<SoundEvent> SPOTTED = reg("spotted");
    /**
     * These ids have no underscore before the digit, unlike the constant names: SPOTTED_2 is
     * lctwixxel:spotted2.
     */
    public static final RegistryObject<SoundEvent> SPOTTED_2 = reg("spotted2");
    public static final RegistryObject<SoundEvent> SPOTTED_3 = reg("spotted3");
    public static final RegistryObject<SoundEvent> SPOTTED_4 = reg("spotted4");

    // === WindowStalker ===
    public static final RegistryObject<SoundEvent> WINDOW_KNOCK = reg("window_knock");
    /**
     * The id here is "windows_chase" while the constant says WINDOW. Anything that refers to this
     * sound by id, such as a sound definitions key, must use the string rather than the field
     * name, and the same goes for the two lines below.
     */
    public static final RegistryObject<SoundEvent> WINDOW_CHASE = reg("windows_chase");
    public static final RegistryObject<SoundEvent> WINDOW_SEEN = reg("windows_seen");
    public static final RegistryObject<SoundEvent> WINDOW_RUN = reg("windows_run");

    // === Stalker ===
    public static final RegistryObject<SoundEvent> AMBIENT_STALKER = reg("ambient_stalker");
    public static final RegistryObject<SoundEvent> STALKER_WATCH = reg("stalker_watch");
    public static final RegistryObject<SoundEvent> STALKER_MUSIC = reg("stalker_music");
    public static final RegistryObject<SoundEvent> STALKER_WAIT = reg("stalker_wait");
    public static final RegistryObject<SoundEvent> STALKER_SCREAM = reg("stalker_scream");
    public static final RegistryObject<SoundEvent> STALKER_CHASE = reg("stalker_chase");

    // === Drasator / generic ===
    public static final RegistryObject<SoundEvent> CRACK = reg("crack");
    public static final RegistryObject<SoundEvent> BEFALL = reg("befall");
    public static final RegistryObject<SoundEvent> BOING = reg("boing");
    public static final RegistryObject<SoundEvent> KNOCK = reg("knock");
    public static final RegistryObject<SoundEvent> KNOCK_3 = reg("knock3");
    public static final RegistryObject<SoundEvent> KNOCKING_2 = reg("knocking2");
    public static final RegistryObject<SoundEvent> DOOR_OPEN = reg("door_open");
    public static final RegistryObject<SoundEvent> SCREAM = reg("scream");
    public static final RegistryObject<SoundEvent> SCREAM_2 = reg("scream2");
    public static final RegistryObject<SoundEvent> MOM = reg("mom");
    /**
     * DRASATOR_SAW is registered under the id "dontcrysaw", which is the name any id-based
     * reference must use.
     */
    public static final RegistryObject<SoundEvent> DRASATOR_SAW = reg("dontcrysaw");
    public static final RegistryObject<SoundEvent> DRASATOR_RUN = reg("drasator_run");
    public static final RegistryObject<SoundEvent> DRASATOR_SCREAM = reg("drasator_scream");
    public static final RegistryObject<SoundEvent> RUNNING = reg("running");
    public static final RegistryObject<SoundEvent> AMBIENT_DRASATOR = reg("ambient_drasator");
    public static final RegistryObject<SoundEvent> SPAWN = reg("spawn");

    // === Smiler ===
    public static final RegistryObject<SoundEvent> SMILER_SPAWN = reg("smiler_spawn");
    public static final RegistryObject<SoundEvent> SMILER_LOOK = reg("smiler_look");
    public static final RegistryObject<SoundEvent> SMILER_CHASE = reg("smiler_chase");
    public static final RegistryObject<SoundEvent> SMILER_MUSIC = reg("smiler_music");

    // === Phase1 ===
    public static final RegistryObject<SoundEvent> PHASE1_RUN = reg("phase1_run");
    public static final RegistryObject<SoundEvent> PHASE1_CHASE = reg("phase1_chase");
    public static final RegistryObject<SoundEvent> PHASE1_SCREAM = reg("phase1_scream");

    // === Squatter ===
    public static final RegistryObject<SoundEvent> SQUATTER = reg("squater");
    /**
     * The whole Squatter group uses the "squater" spelling in its ids.
     */
    public static final RegistryObject<SoundEvent> SQUATTER_MUSIC = reg("squater_music");
    public static final RegistryObject<SoundEvent> SQUATTER_ITEM = reg("squater_item");
    public static final RegistryObject<SoundEvent> SQUATTER_ESCAPE = reg("squater_escape");

    // === Orimmy ===
    public static final RegistryObject<SoundEvent> ORIMMY_SPAWN = reg("orimmy_spawn");
    public static final RegistryObject<SoundEvent> ORIMMY_CHASE = reg("orimmy_chase");

    // === Yelling Creature ===
    public static final RegistryObject<SoundEvent> YELLING = reg("yelling");
    public static final RegistryObject<SoundEvent> YELLING_SOUND = reg("yelling_sound");
    public static final RegistryObject<SoundEvent> YELLING_CREATURE = reg("yelling_creature");
    public static final RegistryObject<SoundEvent> YELLING_CRACK = reg("yelling_crack");

    // === Divers ===
    public static final RegistryObject<SoundEvent> PAST = reg("past");
    /**
     * These four share names with plushie items in ModItems. That is allowed because sounds and
     * items live in separate registries, so lctwixxel:little_steve exists once in each.
     */
    public static final RegistryObject<SoundEvent> LITTLE_STEVE = reg("little_steve");
    public static final RegistryObject<SoundEvent> LITTLE_ORI = reg("little_ori");
    public static final RegistryObject<SoundEvent> LITTLE_APPLICATION = reg("little_application");
    public static final RegistryObject<SoundEvent> LITTLE_VERITY = reg("little_verity");
}
