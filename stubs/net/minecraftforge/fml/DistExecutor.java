// Stand-in of Forge's DistExecutor for this mod: the stand-in runs as the CLIENT (with its integrated server).
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public class DistExecutor {
    private static final Dist RUNNING = Dist.CLIENT;

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == RUNNING) toRun.get().run();
    }
}
