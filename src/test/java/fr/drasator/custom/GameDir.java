package fr.drasator.custom;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Points the game at a fresh temporary folder, and simulates a restart of the game. */
public final class GameDir {

    private GameDir() { }

    public static Path fresh() throws IOException {
        Path dir = Files.createTempDirectory("lctwixxel-game");
        // Each test calling this gets its own empty folder, so nothing carries over between tests.
        System.setProperty("standin.gameDir", dir.toString());
        return dir;
    }

    /** The class as a restarted game sees it: loaded anew, its static state at its defaults. */
    public static Class<?> restarted(String className) throws Exception {
        String[] entries = System.getProperty("java.class.path").split(java.io.File.pathSeparator);
        URL[] urls = new URL[entries.length];
        for (int i = 0; i < entries.length; i++) urls[i] = Paths.get(entries[i]).toUri().toURL();
        // The parent is the platform loader, not the application loader, so the classes of the
        // class path load again with fresh static state. The Class returned differs from the
        // test's own and cannot be cast, hence call().
        return Class.forName(className, true, new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()));
    }

    public static Object call(Class<?> c, String method) throws Exception {
        // Only public static methods without arguments. Results come from the other loader and are
        // compared by reflection or toString().
        return c.getMethod(method).invoke(null);
    }
}
