// Stand-in of Forge's FMLPaths for this mod: the game dir is run/ or -Dstandin.gameDir.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Forge's MODSDIR is absent here.
 */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Read on every call, so a test may point the game at its own folder. */
    public Path get() {
        return Paths.get(System.getProperty("standin.gameDir", "run")).toAbsolutePath().normalize().resolve(relative);
    }
}
