package fr.drasator.custom;

import fr.drasator.custom.config.ServerConfig;
import fr.drasator.custom.def.DefinitionStore;
import fr.drasator.custom.net.CustomNetworking;

import java.io.IOException;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Entry point for the Custom Horror Entity Framework.
 *
 * The framework is deliberately thin, because all of its state lives under
 * {@code config/duskhollow/} where a server owner can open it in any text editor:
 *
 * <pre>
 *   entities/       one JSON per creature.
 *   textures/&lt;id&gt;/  PNGs for a creature.
 *   sounds/&lt;id&gt;/    OGGs for a creature.
 *   exports/      .dcentity bundles written by the EXPORT button.
 *   logo.png      shown on the authorization screen.
 *   server.json   server name, creator name and all visible wording.
 *   codes.json    access codes, stored as hashes only.
 *   auth.json     whether this installation is unlocked.
 *   README.txt    a short guide, written once if missing.
 * </pre>
 *
 * The example entity ships <b>disabled</b>.
 */
public final class CustomFramework {

    public static final Logger LOGGER = LogManager.getLogger("DrasatorCustom");
    public static final String VERSION = "1.0";

    private CustomFramework() {
        /* static entry point */
    }

    public static void init(IEventBus modBus) {
        // commonSetup does the actual loading; init only registers it, creates folders and sets up
        // networking, all of which must happen while the mod bus is being built.
        modBus.addListener(CustomFramework::commonSetup);

        // Lay out the config folders up front, so the owner only ever has to drop files in.
        try {
            // A failure here is only logged, not fatal: FirstRunSetup.run calls ensureDirectories
            // again during common setup.
            CustomPaths.ensureDirectories();
        } catch (IOException e) {
            LOGGER.warn("Could not create the custom entity directories: {}", e.getMessage());
        }

        // Register the networking channel while the mod bus is still open.
        CustomNetworking.register();

        LOGGER.info("Custom Horror Entity Framework {} initialising", VERSION);
    }

    private static void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs the lambda after parallel setup, so these steps run in order: first-run
        // files exist before ServerConfig and DefinitionStore read the folder.
        event.enqueueWork(() -> {
            try {
                FirstRunSetup.run();
                ServerConfig.load();
                DefinitionStore.reload();
                LOGGER.info("Custom Horror Entity Framework ready: {} definition(s) for server '{}'",
                        DefinitionStore.count(), ServerConfig.serverName());
            } catch (Exception e) {
                // Never take the host game down over an optional add-on.
                LOGGER.error("Custom entity setup failed, continuing without custom entities", e);
            }
        });
    }
}
