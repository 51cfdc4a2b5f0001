/*
 * Runs the actions a custom entity's definition lists for a named trigger, along with the
 * definition's one-shot presentation when the trigger matches its presentation trigger. fire
 * lower-cases the trigger and applies presentation if it matches. It then looks up that trigger's
 * action list and passes each action to run, whose switch picks one helper per action type. Most
 * helpers target the players that nearbyPlayers finds within the action's radius, and they clamp
 * the action's amount into a fixed range before using it. Sound names are resolved through the
 * static SOUNDS table, and chat and title text pass through colorize.
 */
package fr.drasator.custom.events;

import fr.drasator.custom.CustomFramework;
import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.def.EventAction;
import fr.drasator.init.ModSounds;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Executes the {@link EventAction}s declared in a definition's event sheet.
 * One switch, all categories: sound, particles, effects, messages, titles,
 * screen effects, teleporting, despawning — scoped to nearby players by each
 * action's radius.
 *
 * <p>The definition's presentation (effect, title/subtitle, chat message) is
 * also applied here when its configured trigger fires.
 */
public final class CustomEventExecutor {

    /**
     * Sounds that sound actions can reference by name. An unknown name
     * resolves to null and the action is skipped.
     */
    private static final Map<String, Supplier<SoundEvent>> SOUNDS = new HashMap<>();

    static {
        // Keys are lower-case with no path or extension, because resolveSound lower-cases its
        // input and strips any path and a trailing '.ogg' before the lookup. A key added here with
        // capitals or a suffix could never match. The table stores suppliers, and resolveSound
        // calls get on one only when that name is looked up.
        SOUNDS.put("stalker_scream", ModSounds.STALKER_SCREAM);
        SOUNDS.put("stalker_chase", ModSounds.STALKER_CHASE);
        SOUNDS.put("stalker_watch", ModSounds.STALKER_WATCH);
        SOUNDS.put("stalker_wait", ModSounds.STALKER_WAIT);
        SOUNDS.put("stalker_music", ModSounds.STALKER_MUSIC);
        SOUNDS.put("drasator_scream", ModSounds.DRASATOR_SCREAM);
        SOUNDS.put("drasator_run", ModSounds.DRASATOR_RUN);
        SOUNDS.put("scream_2", ModSounds.SCREAM_2);
        SOUNDS.put("crack", ModSounds.CRACK);
        SOUNDS.put("knock", ModSounds.KNOCK);
        SOUNDS.put("door_open", ModSounds.DOOR_OPEN);
        SOUNDS.put("spawn", ModSounds.SPAWN);
        SOUNDS.put("befall", ModSounds.BEFALL);
        SOUNDS.put("past", ModSounds.PAST);
        SOUNDS.put("spotted", ModSounds.SPOTTED);
        SOUNDS.put("stare_seen", ModSounds.STARE_SEEN);
        SOUNDS.put("stare_run", ModSounds.STARE_RUN);
        SOUNDS.put("stare_music", ModSounds.STARE_MUSIC);
        SOUNDS.put("smiler_chase", ModSounds.SMILER_CHASE);
        SOUNDS.put("smiler_spawn", ModSounds.SMILER_SPAWN);
        SOUNDS.put("phase1_scream", ModSounds.PHASE1_SCREAM);
        SOUNDS.put("phase1_chase", ModSounds.PHASE1_CHASE);
        SOUNDS.put("orimmy_spawn", ModSounds.ORIMMY_SPAWN);
        SOUNDS.put("orimmy_chase", ModSounds.ORIMMY_CHASE);
        SOUNDS.put("yelling_crack", ModSounds.YELLING_CRACK);
        SOUNDS.put("yelling_sound", ModSounds.YELLING_SOUND);
    }

    private CustomEventExecutor() { }

    /**
     * Fires every action on {@code trigger} for this entity. Each action is
     * isolated: a single one erroring logs WARN and the rest still run.
     */
    public static void fire(Entity entity, CustomEntityDefinition def, String trigger) {
        // A null entity or definition does nothing, and so does a call whose level has f_46443_
        // set.
        if (entity == null || def == null || entity.m_9236_().f_46443_) {
            return;
        }
        // trigger must not be null, since it is lowered here before anything runs. The event map
        // is looked up with this lowered key, so only lower-case keys in def.events() can match.
        String key = trigger.toLowerCase(Locale.ROOT);

        // Presentation runs when the trigger matches the definition's presentation trigger.
        if (entity.m_9236_() instanceof ServerLevel serverLevel
                && key.equals(def.presentationTrigger().toLowerCase(Locale.ROOT))
                && def.hasPresentation()) {
            // Presentation has its own try, so a failure there is logged with only the exception's
            // class name and the trigger's actions below still run.
            try {
                applyPresentation(serverLevel, entity, def);
            } catch (RuntimeException e) {
                CustomFramework.LOGGER.warn("Presentation for '{}' failed: {}",
                        def.id(), e.getClass().getSimpleName());
            }
        }

        List<EventAction> actions = def.events().get(key);
        // A trigger with no actions stops here, after any presentation has already been applied.
        if (actions == null || actions.isEmpty()) {
            return;
        }
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        for (EventAction action : actions) {
            // Each action has its own try, so one action that throws is logged and the loop goes
            // on to the next.
            try {
                run(level, entity, def, action);
            } catch (RuntimeException e) {
                CustomFramework.LOGGER.warn("Event action {} on '{}' failed: {}",
                        action.type().id(), def.id(), e.getClass().getSimpleName());
            }
        }
    }

    private static void run(ServerLevel level, Entity entity, CustomEntityDefinition def, EventAction action) {
        // DESPAWN acts on the entity itself through m_146870_. The other cases hand off to helpers
        // that mostly target nearby players.
        switch (action.type()) {
            case SOUND -> playSound(level, entity, def, action);
            case PARTICLE -> spawnParticles(level, entity, action);
            case EFFECT -> applyEffect(level, entity, action);
            case MESSAGE -> message(level, entity, action);
            case TITLE -> sendTitle(level, entity, action.value(), null, action.radius());
            // SUBTITLE passes a null title. sendTitleTo still sends the title packet, with empty
            // text, which is what makes the subtitle show.
            case SUBTITLE -> sendTitle(level, entity, null, action.value(), action.radius());
            case TELEPORT -> teleport(level, entity, action);
            case DESPAWN -> entity.m_146870_();
            case SCREEN_FADE, SCREEN_SHAKE, JUMPSCARE -> screenEffect(level, entity, action);
        }
    }

    // -- action implementations --------------------------------------------

    private static void playSound(ServerLevel level, Entity entity, CustomEntityDefinition def, EventAction action) {
        // Slot names map to the definition's sounds; anything else is a
        // direct sound key.
        String slot = action.value();
        // def.sound maps a slot name to a configured sound name. A null or empty mapping falls
        // back to the action value itself, so a value with no slot mapping, such as 'knock', is
        // looked up directly in SOUNDS.
        String soundName = def.sound(slot);
        if (soundName == null || soundName.isEmpty()) {
            soundName = slot;
        }
        SoundEvent sound = resolveSound(soundName);
        // An unknown sound name is skipped silently, with no log.
        if (sound == null) {
            return;
        }
        // Volume is clamped to 0.1..10.0, so amount 0 gives 0.1 and amount 25 gives 10. The sound
        // plays at the entity's position in the HOSTILE category with pitch 1.0.
        float volume = (float) Math.max(0.1, Math.min(10.0, action.amount()));
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                sound, SoundSource.HOSTILE, volume, 1.0F);
    }

    /**
     * Resolves a sound by name, ignoring any leading path and a trailing
     * ".ogg". Unknown or empty names give null.
     */
    public static SoundEvent resolveSound(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        String key = name.toLowerCase(Locale.ROOT);
        // For example, 'sounds/Knock.ogg' lowers to 'sounds/knock.ogg', keeps only what follows
        // the last '/' to give 'knock.ogg', and then drops the suffix to give 'knock'.
        int slash = key.lastIndexOf('/');
        if (slash >= 0) {
            key = key.substring(slash + 1);
        }
        if (key.endsWith(".ogg")) {
            key = key.substring(0, key.length() - 4);
        }
        Supplier<SoundEvent> supplier = SOUNDS.get(key);
        return supplier == null ? null : supplier.get();
    }

    private static void spawnParticles(ServerLevel level, Entity entity, EventAction action) {
        // This default is used when the value is empty or does not resolve to a
        // SimpleParticleType, so registry entries of any other particle class also fall back to
        // it.
        SimpleParticleType particle = ParticleTypes.f_123762_;
        if (action.value() != null && !action.value().isEmpty()) {
            ResourceLocation id = ResourceLocation.m_135820_(action.value());
            if (id != null && BuiltInRegistries.f_257034_.m_7745_(id) instanceof SimpleParticleType resolved) {
                particle = resolved;
            }
        }
        // Count is clamped to 1..200: amount 0.5 becomes 1 and amount 500 becomes 200. Particles
        // are raised by half of m_20206_ above the entity's position, with spread 0.4/0.6/0.4 and
        // speed 0.02.
        int count = (int) Math.max(1, Math.min(200, action.amount()));
        level.m_8767_(particle, entity.m_20185_(),
                entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(),
                count, 0.4, 0.6, 0.4, 0.02);
    }

    private static void applyEffect(ServerLevel level, Entity entity, EventAction action) {
        // This default effect applies when the value is empty or the id does not resolve.
        MobEffect effect = MobEffects.f_216964_;
        if (action.value() != null && !action.value().isEmpty()) {
            ResourceLocation id = ResourceLocation.m_135820_(action.value());
            if (id != null) {
                var resolved = BuiltInRegistries.f_256974_.m_7745_(id);
                if (resolved != null) {
                    effect = resolved;
                }
            }
        }
        // Amount is in seconds. It is multiplied by 20 and clamped to 20..6000 ticks, so 3 gives
        // 60 ticks, 0 gives 20, and 600 hits the 6000 cap. The amplifier is 0, and the instance is
        // built with its ambient and visible flags both false.
        int ticks = (int) Math.max(20, Math.min(6000, action.amount() * 20));
        for (ServerPlayer player : nearbyPlayers(level, entity, action.radius())) {
            player.m_7292_(new MobEffectInstance(effect, ticks, 0, false, false));
        }
    }

    private static void message(ServerLevel level, Entity entity, EventAction action) {
        // A null or empty message sends nothing.
        if (action.value() == null || action.value().isEmpty()) {
            return;
        }
        Component text = Component.m_237113_(colorize(action.value()));
        for (ServerPlayer player : nearbyPlayers(level, entity, action.radius())) {
            player.m_213846_(text);
        }
    }

    private static void teleport(ServerLevel level, Entity entity, EventAction action) {
        // The target is whatever m_45930_ returns for the entity within 64.0. If nothing is
        // returned, or the result is not a ServerPlayer, the entity does not move.
        ServerPlayer target = level.m_45930_(entity, 64.0) instanceof ServerPlayer p ? p : null;
        if (target == null) {
            return;
        }
        // Distance is clamped to 2..48 and paired with a random angle, which places the entity on
        // a circle around the target. For example, amount 100 gives a 48-block radius.
        double distance = Math.max(2.0, Math.min(48.0, action.amount()));
        double angle = level.f_46441_.m_188500_() * Math.PI * 2;
        double x = target.m_20185_() + Math.cos(angle) * distance;
        double z = target.m_20189_() + Math.sin(angle) * distance;
        // Y comes from the heightmap column at the int-cast x and z, while the entity keeps the
        // fractional x and z.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) x, (int) z);
        entity.m_6021_(x, y, z);
    }

    /**
     * Fade, shake and jumpscare are all approximated server-side by a short
     * effect pulse on nearby players.
     */
    private static void screenEffect(ServerLevel level, Entity entity, EventAction action) {
        // SCREEN_FADE, SCREEN_SHAKE and JUMPSCARE are handled identically. Amount is in seconds
        // times 20, clamped to 10..600 ticks, so amount 2 gives 40 ticks.
        int ticks = (int) Math.max(10, Math.min(600, action.amount() * 20));
        for (ServerPlayer player : nearbyPlayers(level, entity, action.radius())) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, ticks, 0, false, false));
        }
    }

    // -- presentation --------------------------------------------------------

    private static void applyPresentation(ServerLevel level, Entity entity, CustomEntityDefinition def) {
        // The radius is the definition's effectRadius, not an action radius. With no players in
        // range, nothing is applied: no effect, title or chat.
        List<ServerPlayer> targets = nearbyPlayers(level, entity, def.effectRadius());
        if (targets.isEmpty()) {
            return;
        }

        if (!def.effectId().isEmpty()) {
            ResourceLocation id = ResourceLocation.m_135820_(def.effectId());
            var effect = id == null ? null : BuiltInRegistries.f_256974_.m_7745_(id);
            // An unknown effect id skips only the effect; the title and chat message below still
            // go out.
            if (effect == null) {
                CustomFramework.LOGGER.warn("Unknown effect '{}' on '{}'; skipped", def.effectId(), def.id());
            } else {
                // Seconds times 20, with a floor of 1 tick and no upper cap, unlike the action
                // effects. For example, 2.5 seconds gives 50 ticks. The definition's amplifier is
                // used here.
                int ticks = (int) Math.max(1, def.effectSeconds() * 20);
                for (ServerPlayer player : targets) {
                    player.m_7292_(new MobEffectInstance(effect, ticks, def.effectAmplifier(), false, false));
                }
            }
        }

        if (!def.titleText().isEmpty() || !def.subtitleText().isEmpty()) {
            // Empty strings become null, so sendTitleTo sends no subtitle packet when only a title
            // is set.
            sendTitleTo(targets, def.titleText().isEmpty() ? null : def.titleText(),
                    def.subtitleText().isEmpty() ? null : def.subtitleText());
        }

        if (!def.chatMessage().isEmpty()) {
            Component text = Component.m_237113_(colorize(def.chatMessage()));
            for (ServerPlayer player : targets) {
                player.m_213846_(text);
            }
        }
    }

    private static void sendTitle(ServerLevel level, Entity entity, String title, String subtitle, double radius) {
        sendTitleTo(nearbyPlayers(level, entity, radius), title, subtitle);
    }

    private static void sendTitleTo(List<ServerPlayer> players, String title, String subtitle) {
        for (ServerPlayer player : players) {
            // The timing packet comes first: 5 ticks of fade-in, 45 of stay and 15 of fade-out.
            // The subtitle is queued before the title text, and the title packet is always sent
            // because that packet is what displays the pair.
            player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 45, 15));
            if (subtitle != null) {
                player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(
                        Component.m_237113_(colorize(subtitle))));
            }
            player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
                    Component.m_237113_(title == null ? "" : colorize(title))));
        }
    }

    /** Turns '&'-style colour prefixes into section-sign formatting codes. */
    private static String colorize(String text) {
        // Every '&' becomes '§', even one not followed by a code, so '&cRun' becomes '§cRun'. A
        // null input gives an empty string.
        return text == null ? "" : text.replace('&', '\u00a7');
    }

    private static List<ServerPlayer> nearbyPlayers(ServerLevel level, Entity entity, double radius) {
        // A zero or negative radius means the 16-block default. Distance is checked in squared
        // form, so radius 10 accepts an m_82557_ result of up to 100. Players for which m_5833_ is
        // true are excluded.
        double r = radius <= 0 ? 16.0 : radius;
        Vec3 center = entity.m_20182_();
        return level.m_8795_(p -> !p.m_5833_()
                && p.m_20182_().m_82557_(center) <= r * r);
    }
}
