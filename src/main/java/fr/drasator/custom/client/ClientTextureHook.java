package fr.drasator.custom.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Lets common code invalidate a cached custom texture; the invalidation
 * only runs on the client distribution.
 */
public final class ClientTextureHook {
    private ClientTextureHook() {}

    public static void onTextureInstalled(String path) {
        // The nested supplier keeps CustomTextureManager from being loaded on a dedicated server;
        // only the inner lambda refers to it.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> fr.drasator.custom.client.CustomTextureManager.invalidate(path));
    }
}
