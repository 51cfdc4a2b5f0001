/*
 * Checks the rules applied to definition input: ids are sanitised, protected ids are matched
 * without regard to case, and numeric fields are clamped to their ranges. Malformed or unknown
 * fields fall back to defaults. The same checks apply to spawn settings, warning settings and
 * event actions.
 */
package fr.drasator.custom.def;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class DefinitionRulesTest {

    private static CustomEntityDefinition parse(String json) {
        return CustomEntityDefinition.fromJson(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void idsAreSanitised() {
        // "  The Moth!! 2__ " is trimmed and lowercased. The "!! " run becomes a single underscore
        // and the trailing underscores are dropped, giving the_moth_2.
        assertEquals("the_moth_2", CustomEntityDefinition.sanitizeId("  The Moth!! 2__ "));
        // Dots are kept.
        assertEquals("v1.2", CustomEntityDefinition.sanitizeId("V1.2"));
        // If nothing usable is left, or the input is null, the id becomes "unnamed".
        assertEquals("unnamed", CustomEntityDefinition.sanitizeId("???"));
        assertEquals("unnamed", CustomEntityDefinition.sanitizeId(null));
        // A slash becomes an underscore, so an id cannot name a subfolder.
        assertEquals("a_b", CustomEntityDefinition.sanitizeId("a/b"));
        // Protected ids are matched without regard to case, and only exactly, so a longer id that
        // starts with one is allowed.
        assertTrue(DefinitionStore.isProtectedId("Stalker"));
        assertFalse(DefinitionStore.isProtectedId("stalker_two"));
    }

    @Test
    void numbersAreClampedAndBadFieldsFallBackToDefaults() {
        // Every field here is out of range or has the wrong type.
        CustomEntityDefinition d = parse("{\"id\":\"x\",\"behavior\":\"nonsense\","
                + "\"stats\":{\"health\":99999,\"damage\":-5,\"speed\":\"fast\",\"knockback_resistance\":2},"
                + "\"behavior_params\":{\"despawn_when_unseen_ticks\":1,\"max_light\":40},"
                + "\"appearance\":{\"opacity\":3,\"scale\":0,\"offset_y\":-100,\"textures\":{\"CHASE\":\" x/c.png \"}},"
                + "\"presentation\":{\"effect_amplifier\":9,\"effect_radius\":1000}}");
        // An unknown behaviour falls back to STALKER.
        assertEquals(BehaviorType.STALKER, d.behavior());
        // The limits are: health at most 1024, damage at least 0, speed back to 0.30 when it is
        // not a number, and knockback resistance at most 1.
        assertEquals(1024.0, d.health());
        assertEquals(0.0, d.damage());
        assertEquals(0.30, d.speed());
        assertEquals(1.0, d.knockbackResistance());
        // The unseen-despawn time is at least 20 ticks and the light limit is at most 15.
        assertEquals(20, d.despawnWhenUnseenTicks());
        assertEquals(15, d.maxSpawnLight());
        // Opacity is at most 1, scale at least 0.05, and the Y offset at least -16.
        assertEquals(1.0f, d.opacity());
        assertEquals(0.05f, d.scale());
        assertEquals(-16f, d.offsetY());
        // Slot names are lowercased and slot paths are trimmed.
        assertEquals("x/c.png", d.textureSlot("chase"));
        assertEquals(4, d.effectAmplifier());
        assertEquals(128.0, d.effectRadius());
        // NaN is clamped to the lower bound.
        assertEquals(1.0, CustomEntityDefinition.clamp(Double.NaN, 1.0, 5.0));

        // Setters clamp as well: render height is capped at 32 and speed cannot go below 0.
        d.setRenderHeight(100f);
        assertEquals(32f, d.renderHeight());
        d.setSpeed(-1);
        assertEquals(0.0, d.speed());
    }

    @Test
    void spawnWarningAndEventSettingsAreValidated() {
        // Here the minimum distance is larger than the maximum.
        JsonObject spawn = JsonParser.parseString("{\"chance\":5,\"min_distance\":60,\"max_distance\":10,"
                + "\"max_nearby\":0,\"min_light\":-3,\"dimensions\":[\"minecraft:the_nether\"]}").getAsJsonObject();
        SpawnSettings s = SpawnSettings.fromJson(spawn);
        assertEquals(1.0, s.chance());
        // Swapped bounds are put back in order rather than rejected.
        assertEquals(10.0, s.minDistance());
        assertEquals(60.0, s.maxDistance());
        // At least one nearby creature is allowed, and the light floor is 0.
        assertEquals(1, s.maxNearby());
        assertEquals(0, s.minLight());
        assertEquals(java.util.List.of("minecraft:the_nether"), s.dimensions());

        WarningSettings w = WarningSettings.fromJson(JsonParser.parseString(
                "{\"color\":\"#00ff00\",\"shadow_color\":\"zz\",\"font\":\"RUNIC\",\"scale\":100}").getAsJsonObject());
        assertEquals(0x00FF00, w.color());
        // An unreadable shadow colour falls back to its default.
        assertEquals(0x990000, w.shadowColor());
        assertEquals(WarningSettings.FontStyle.RUNIC, w.font());
        // The RUNIC style maps to the minecraft:alt font.
        assertEquals("minecraft:alt", w.font().location().toString());
        assertEquals(8.0f, w.scale());

        // An unknown action type gives null rather than an action.
        assertNull(EventAction.fromJson(JsonParser.parseString("{\"type\":\"explode\"}").getAsJsonObject()));
        // The hyphen in "screen-shake" still maps to SCREEN_SHAKE. The radius is capped at 128,
        // and the missing amount defaults to 1.0.
        EventAction a = EventAction.fromJson(JsonParser.parseString("{\"type\":\"screen-shake\",\"radius\":900}").getAsJsonObject());
        assertEquals(EventAction.Type.SCREEN_SHAKE, a.type());
        assertEquals(128.0, a.radius());
        assertEquals(1.0, a.amount());
    }
}
