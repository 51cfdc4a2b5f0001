// Stand-in host for this mod, not Minecraft API: the start. Loads the mod, joins a world, runs ticks.
package standin;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

public final class Launcher {
    private Launcher() { }

    /** Arguments: the number of ticks to run (300 unless given). */
    public static void main(String[] args) {
        Configurator.setRootLevel(Level.INFO);
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 300;
        Game game = Game.start();
        game.tick(ticks);
        System.out.println("After " + ticks + " ticks:");
        System.out.println(game.summary());
        game.stop();
    }
}
