/*
 * Registers client-side entity renderers on the mod event bus, and only on the client
 * distribution. Forge calls registerRenderers once during renderer registration, and each entity
 * type passed in gets its renderer factory there.
 */
package fr.drasator.custom.client;

import fr.drasator.custom.init.CustomEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only registrations (MOD bus). */
@Mod.EventBusSubscriber(modid = "lctwixxel", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CustomClientSetup {
    private CustomClientSetup() {}

    /**
     * Forge finds this static handler through the class annotation, so it needs no instance or
     * manual registration. A type with no renderer registered here has nothing to draw it.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // CustomDrasator has its own renderer; every other custom type shares
        // the billboard renderer.
        event.registerEntityRenderer(CustomEntities.CUSTOM_DRASATOR.get(), CustomDrasatorRenderer::new);
        // CustomBillboardRenderer::new fits as a provider because its constructor takes only the
        // renderer context. Its generic bound means each type given to it must be an Entity that
        // implements ICustomEntity.
        event.registerEntityRenderer(CustomEntities.CUSTOM_STALKER.get(), CustomBillboardRenderer::new);
        event.registerEntityRenderer(CustomEntities.CUSTOM_CHASER.get(), CustomBillboardRenderer::new);
        event.registerEntityRenderer(CustomEntities.CUSTOM_LURKER.get(), CustomBillboardRenderer::new);
        event.registerEntityRenderer(CustomEntities.CUSTOM_WATCHER.get(), CustomBillboardRenderer::new);
        event.registerEntityRenderer(CustomEntities.CUSTOM_AMBUSH.get(), CustomBillboardRenderer::new);
        event.registerEntityRenderer(CustomEntities.CUSTOM_PEEKER.get(), CustomBillboardRenderer::new);
        event.registerEntityRenderer(CustomEntities.CUSTOM_TELEPORTER.get(), CustomBillboardRenderer::new);
        event.registerEntityRenderer(CustomEntities.CUSTOM_JUMPSCARE.get(), CustomBillboardRenderer::new);
        event.registerEntityRenderer(CustomEntities.CUSTOM_AGGRESSIVE.get(), CustomBillboardRenderer::new);
        event.registerEntityRenderer(CustomEntities.CUSTOM_NIGHT.get(), CustomBillboardRenderer::new);
        event.registerEntityRenderer(CustomEntities.CUSTOM_PASSIVE.get(), CustomBillboardRenderer::new);
    }

}
