package fr.drasator.custom.net;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side listeners that keep connected clients in sync with the
 * definitions: a player who logs in gets the full definition set and the
 * texture manifest.
 */
@Mod.EventBusSubscriber(modid = "lctwixxel")
public final class CustomServerEvents {

    private CustomServerEvents() {}

    /** Bring a freshly joined client up to date with the current definitions and textures. */
    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only a server-side player is sent anything. Definitions go before the texture manifest,
        // the same order broadcastIfHosting uses.
        if (event.getEntity() instanceof ServerPlayer player) {
            CustomNetworking.sendAllTo(player);
            CustomNetworking.sendTextureManifestTo(player);
        }
    }
}
