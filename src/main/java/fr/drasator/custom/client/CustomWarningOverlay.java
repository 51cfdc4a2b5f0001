package fr.drasator.custom.client;

import fr.drasator.custom.client.screen.HorrorTheme;
import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.def.WarningSettings;
import fr.drasator.custom.entity.ICustomEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Affiche l’alerte de l’entité personnalisée la plus proche dont l’état
 * correspond, et fait trembler la caméra.
 *
 * <p>L’alerte est dessinée dans l’overlay GUI, avec la police, la couleur,
 * l’ombre et le tremblement lus dans sa définition. Elle n’apparaît pas quand
 * un écran est ouvert ou que l’interface est masquée.</p>
 */
@Mod.EventBusSubscriber(modid = "lctwixxel", value = Dist.CLIENT)
public final class CustomWarningOverlay {

    /** Portée de l’alerte, en blocs. */
    private static final double SEARCH_RADIUS = 128.0D;

    private CustomWarningOverlay() {
    }

    /**
     * L’alerte de l’entité personnalisée la plus proche dont l’état courant
     * correspond à {@code showOn}, ou null.
     */
    private static WarningSettings findActive(Minecraft mc, LocalPlayer player) {
        if (mc.f_91073_ == null) {
            return null;
        }
        WarningSettings best = null;
        double bestDistanceSq = Double.MAX_VALUE;

        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof ICustomEntity custom)) {
                continue;
            }
            // Squared distances avoid a square root. The 128-block radius compares against 16384.
            double distanceSq = entity.m_20280_(player);
            // Ties keep the entity found first, because an equal distance is skipped.
            if (distanceSq > SEARCH_RADIUS * SEARCH_RADIUS || distanceSq >= bestDistanceSq) {
                continue;
            }
            CustomEntityDefinition def = custom.getDefinition();
            if (def == null || !def.warning().enabled()) {
                continue;
            }
            // « detected » couvre aussi la poursuite et le jumpscare.
            String state = custom.currentClip();
            // showOn must not be null. The state may be null and then matches nothing.
            String want = def.warning().showOn();
            boolean matches = want.equals(state) || ("detected".equals(want) && ("chase".equals(state) || "jumpscare".equals(state)));
            if (matches) {
                best = def.warning();
                bestDistanceSq = distanceSq;
            }
        }
        return best;
    }

    @SubscribeEvent
    public static void onRenderGui(net.minecraftforge.client.event.RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            return;
        }
        // Rien quand un écran est ouvert ou que l’interface est masquée.
        if (mc.f_91080_ != null || mc.f_91066_.f_92062_) {
            return;
        }
        WarningSettings warning = findActive(mc, player);
        if (warning == null || warning.text().isEmpty()) {
            return;
        }

        GuiGraphics g = event.getGuiGraphics();
        float time = player.f_19797_ + mc.m_91296_();
        // The corruption seed changes every 2 time units. For example, 10.0 to 11.9 both use seed
        // 5.
        String text = warning.glitch() > 0.0F ? HorrorTheme.corrupt(warning.text(), warning.glitch(), (int) (time / 2.0F)) : warning.text();
        ResourceLocation font = warning.font().location();
        Component component = font == null ? Component.m_237113_(text) : Component.m_237113_(text).m_130938_(style -> style.m_131150_(font));

        int textWidth = mc.f_91062_.m_92852_(component);
        // Tremblement du texte, à la vitesse et à l’amplitude de la définition.
        float speed = warning.shakeSpeed();
        // Different rates on X and Y keep the shake from moving diagonally in lockstep. With speed
        // 0, X stays 0 and Y stays offset by shakeY.
        int shakeX = Math.round((float) Math.sin(time * 1.9F * speed) * warning.shakeX());
        int shakeY = Math.round((float) Math.cos(time * 2.6F * speed) * warning.shakeY());

        float scale = warning.scale();
        int screenW = mc.m_91268_().m_85445_();
        int screenH = mc.m_91268_().m_85446_();

        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(scale, scale, 1.0F);

        // Position centrée, calculée dans l’espace mis à l’échelle.
        int x = Math.round(((screenW - textWidth * scale) / 2.0F + shakeX) / scale);
        // yOffset is measured up from the bottom edge of the screen.
        int y = Math.round((screenH - warning.yOffset() + shakeY) / scale);

        // L’ombre décalée d’un pixel, puis le texte.
        g.m_280614_(mc.f_91062_, component, x + 1, y + 1, 0xFF000000 | warning.shadowColor(), false);
        g.m_280614_(mc.f_91062_, component, x, y, 0xFF000000 | warning.color(), false);

        g.m_280168_().m_85849_();
    }

    /**
     * Le tremblement de la caméra, proportionnel à {@code cameraShake} de
     * l’alerte active.
     */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            return;
        }
        // The nearest entity is searched again for every camera update, separately from the GUI
        // pass.
        WarningSettings warning = findActive(mc, player);
        if (warning == null || warning.cameraShake() <= 0.0F) {
            return;
        }
        double time = player.f_19797_ + event.getPartialTick();
        float strength = warning.cameraShake();
        // Per unit of cameraShake, the peak swing is 0.48 degrees of yaw, 0.36 of pitch and 0.2 of
        // roll.
        event.setYaw((float) (event.getYaw() + Math.sin(time * 2.4D) * 0.12D * strength * 4.0D));
        event.setPitch((float) (event.getPitch() + Math.cos(time * 3.1D) * 0.09D * strength * 4.0D));
        event.setRoll((float) (event.getRoll() + Math.sin(time * 3.7D) * 0.05D * strength * 4.0D));
    }

}
