/*
 * Prepares the config folder for a new installation: it makes sure the folders exist, then writes
 * a README and a disabled example entity definition, each only when that file is not already
 * there. The run method drives everything, building each file's text with a helper and passing it
 * to writeIfAbsent. The example is built as a real CustomEntityDefinition and serialised through
 * its own toJson, so it has the same shape as any saved definition. The framework's common setup
 * calls run before definitions are loaded, so on a fresh install the example is already on disk
 * when the store first reads the entities folder.
 */
package fr.drasator.custom;

import com.google.gson.GsonBuilder;

import fr.drasator.custom.def.BehaviorType;
import fr.drasator.custom.def.CustomEntityDefinition;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fills {@code config/duskhollow/} with what a new owner needs to get started: the
 * folders themselves, one disabled example entity, and a short README.
 *
 * <p>Never rewrites an existing file.
 */
public final class FirstRunSetup {

    /**
     * A separate logger name from the framework's own logger, so setup messages can be told apart
     * in the log.
     */
    private static final Logger LOGGER = LogManager.getLogger("DuskHollow/Setup");

    private FirstRunSetup() { }

    /**
     * Safe to call on every start: once both files exist, a second call writes nothing and logs
     * nothing.
     */
    public static void run() {
        try {
            // Files.writeString does not create parent folders, so the folders must exist before
            // either write below.
            CustomPaths.ensureDirectories();

            // Both writes share one try block, so if writing the README throws, the example entity
            // is not attempted on this run.
            writeIfAbsent(CustomPaths.root().resolve("README.txt"), readme());
            writeIfAbsent(CustomPaths.entities().resolve("example_entity.json"), exampleDefinition());
        } catch (IOException e) {
            // A file we cannot write is never worth throwing over.
            LOGGER.warn("Could not write the first-run files: {}", e.getMessage());
        }
    }

    /**
     * Checks for the file and then writes it, so an owner's edited file is always kept, while a
     * file the owner deleted comes back on the next start.
     */
    private static void writeIfAbsent(Path path, String content) throws IOException {
        if (Files.exists(path)) {
            // An existing file is kept as it is, even when it is empty or older than the current
            // template.
            return;
        }
        Files.writeString(path, content, StandardCharsets.UTF_8);
        // Only the file name is logged, not the full path.
        LOGGER.info("Created {}", path.getFileName());
    }

    private static String exampleDefinition() {
        // The ID is also the file name the definition is written under by run.
        final CustomEntityDefinition def = new CustomEntityDefinition(
                "example_entity", "Example Entity", BehaviorType.STALKER);
        // The example must ship disabled so a new server has no active creature until the owner
        // switches it on.
        def.setEnabled(false); // inert until the owner turns it on.
        def.setNotes("Disabled template. Copy this file, give it a new name, "
                + "import a PNG, then switch enabled to true.");
        def.setAuthor("ExampleCreator");
        def.setHealth(100.0);
        def.setDamage(10.0);
        def.setSpeed(0.34);
        def.setDetectionRange(30.0);
        def.setRenderHeight(2.6F);

        // Pretty printing keeps the file readable and editable by hand in a text editor.
        return new GsonBuilder().setPrettyPrinting().create()
                .toJson(def.toJson());
    }

    private static String readme() {
        // Lines are joined with the platform separator, so the README uses the native line
        // endings. The final empty string makes the text end with one trailing separator: joining
        // "a" and "" gives "a" followed by a separator.
        return String.join(System.lineSeparator(),
            "DON'TCRY CUSTOM -- Custom Horror Entity Framework",
            "=================================================",
            "",
            "Everything in this folder is read at runtime. You never need to rebuild the",
            "mod to add, change or remove a creature.",
            "",
            "FOLDERS",
            "-------",
            "  entities/          One .json per creature. The filename is the creature's ID.",
            "  textures/<id>/     PNGs for that creature. Any size, any shape, transparency kept.",
            "  sounds/<id>/       .ogg files for that creature.",
            "  exports/           .dcentity bundles written by EXPORT.",
            "  logo.png           Shown on the authorization screen. Replace with your own.",
            "  server.json        Server name, creator name, and all on-screen wording.",
            "  codes.json         Access codes, stored as hashes only.",
            "  auth.json          Whether this installation has been unlocked.",
            "",
            "MAKING A CREATURE",
            "-----------------",
            "  The intended route is the in-game panel: press F9, or answer YES on the",
            "  authorization screen, enter your access code, then CREATE ENTITY.",
            "  Everything below is what that panel writes for you.",
            "",
            "BEHAVIOURS",
            "----------",
            "  Each behaviour runs a real Don'tCry creature's AI, unchanged:",
            "",
            "    stalker      Watches, escalates, screams, chases, breaks cover.",
            "    chaser       Trembles when seen, then charges. Light drives it off.",
            "    lurker       Waits in the dark, vanishes when looked at.",
            "    watcher      Stands at range and stares. Never approaches.",
            "    ambush       Peeks from behind cover when you look away.",
            "    peeker       Appears at windows and doorways.",
            "    teleporter   Blinks between vantage points instead of walking.",
            "    jumpscare    Appears close, delivers the scare, leaves.",
            "    aggressive   Comes straight at you and hits hard.",
            "    night        Only appears at night or while you sleep.",
            "    passive      Present and aware, but harmless.",
            "",
            "  Parameters a behaviour does not read are hidden in the editor rather than",
            "  offered and ignored.",
            "",
            "TEXTURES",
            "--------",
            "  PNGs are copied in byte for byte, never re-encoded, so nothing is lost.",
            "  Non-square images are fine and keep their proportions: set render_height",
            "  and leave render_width at -1 to derive the width from the image itself.",
            "  A missing or broken PNG shows a magenta placeholder. It never crashes.",
            "",
            "ANIMATION",
            "---------",
            "  Give an animation a list of frames plus fps and a mode:",
            "    loop        restart after the last frame",
            "    ping_pong   forward then backward, forever",
            "    once        play once and hold the final frame",
            "",
            "  Clip names the behaviours ask for: idle, detected, chase, jumpscare.",
            "  Anything missing falls back to idle, then to the plain texture.",
            "",
            "MULTIPLAYER",
            "-----------",
            "  Definitions are sent from the server to every client on join, so stats and",
            "  sizes are always in step. Textures are NOT sent -- they are far too large to",
            "  push per connection. Distribute this folder's textures/ with your pack; a",
            "  client without the art sees the placeholder rather than nothing.",
            "",
            "TROUBLESHOOTING",
            "---------------",
            "  Set debug to true in server.json (or use the admin panel) for an in-game",
            "  overlay listing nearby custom entities, their behaviour, state and texture",
            "  size, plus any definition that failed to load.",
            "",
            "  A malformed .json is skipped with an explanation in the log and in the admin",
            "  panel's diagnostics. It never stops the other creatures from loading.",
            ""
        );
    }

}
