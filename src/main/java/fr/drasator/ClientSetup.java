/*
 * Connects the client to the mod in two ways: it reports inventory screen opening and closing to
 * the server as a boolean packet, and it binds each mod entity type to the renderer that draws it.
 * init must run once to hook the screen listeners onto the Forge game bus. registerRenderers is
 * instead driven from the mod bus by the main mod class.
 */
package fr.drasator;

import fr.drasator.entity.CaveStalkerRenderer;
import fr.drasator.entity.CaveWatcherRenderer;
import fr.drasator.entity.DrasatorRenderer;
import fr.drasator.entity.LittleStalkerRenderer;
import fr.drasator.entity.OrimmyRenderer;
import fr.drasator.entity.Phase1Renderer;
import fr.drasator.entity.SmilerRenderer;
import fr.drasator.entity.SquatterRenderer;
import fr.drasator.entity.StalkerRenderer;
import fr.drasator.entity.StalkingNightRenderer;
import fr.drasator.entity.StareRenderer;
import fr.drasator.entity.TreeStalkerRenderer;
import fr.drasator.entity.WindowStalkerRenderer;
import fr.drasator.entity.YellingCreatureRenderer;
import fr.drasator.init.ModEntities;
import fr.drasator.network.ModNetworking;
import fr.drasator.network.ServerboundInventoryScreenPacket;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Client-side setup class for entity renderers.
 */
public class ClientSetup {

    /**
     * Uses the game-wide Forge bus rather than the mod bus, because screen events are posted
     * there; calling this twice would add each listener twice and send every packet twice.
     */
    public static void init() {
        MinecraftForge.EVENT_BUS.addListener(ClientSetup::onScreenOpening);
        MinecraftForge.EVENT_BUS.addListener(ClientSetup::onScreenClosing);
    }

    /**
     * Only the player inventory screen counts: opening it sends a packet carrying true, and any
     * other screen is ignored.
     */
    private static void onScreenOpening(ScreenEvent.Opening event) {
        if (event.getNewScreen() instanceof InventoryScreen) {
            ModNetworking.CHANNEL.sendToServer(new ServerboundInventoryScreenPacket(true));
        }
    }

    /**
     * The closing counterpart sends false for the same screen type, so an open followed by a close
     * reaches the server as true then false.
     */
    private static void onScreenClosing(ScreenEvent.Closing event) {
        if (event.getScreen() instanceof InventoryScreen) {
            ModNetworking.CHANNEL.sendToServer(new ServerboundInventoryScreenPacket(false));
        }
    }

    /**
     * Each call pairs a registered entity type with a renderer constructor reference; the get
     * calls rely on the entity registry already being filled, which holds by the time this event
     * fires.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.DRASATOR.get(), DrasatorRenderer::new);
        event.registerEntityRenderer(ModEntities.STALKER.get(), StalkerRenderer::new);
        event.registerEntityRenderer(ModEntities.STARE.get(), StareRenderer::new);
        event.registerEntityRenderer(ModEntities.TREE_STALKER.get(), TreeStalkerRenderer::new);
        event.registerEntityRenderer(ModEntities.WINDOW_STALKER.get(), WindowStalkerRenderer::new);
        event.registerEntityRenderer(ModEntities.CAVE_STALKER.get(), CaveStalkerRenderer::new);
        event.registerEntityRenderer(ModEntities.CAVE_WATCHER.get(), CaveWatcherRenderer::new);
        event.registerEntityRenderer(ModEntities.LITTLE_STALKER.get(), LittleStalkerRenderer::new);
        event.registerEntityRenderer(ModEntities.STALKING_NIGHT.get(), StalkingNightRenderer::new);
        event.registerEntityRenderer(ModEntities.SMILER.get(), SmilerRenderer::new);
        event.registerEntityRenderer(ModEntities.PHASE1.get(), Phase1Renderer::new);
        event.registerEntityRenderer(ModEntities.SQUATTER.get(), SquatterRenderer::new);
        event.registerEntityRenderer(ModEntities.ORIMMY.get(), OrimmyRenderer::new);
        event.registerEntityRenderer(ModEntities.YELLING_CREATURE.get(), YellingCreatureRenderer::new);
    }
}
