/*
 * Adds client-side warnings for stalkers near the player, keeping no state between calls. While no
 * screen is open, a shaking red message is drawn near the bottom of the screen whenever any
 * stalker within 128 blocks has seen the player. Separately, the camera angles wobble slightly
 * whenever any stalker within 96 blocks is chasing. Both handlers query the level afresh on each
 * call.
 */
package fr.drasator.client;

import fr.drasator.entity.StalkerEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lctwixxel", value = Dist.CLIENT)
public class StalkerWarningClient {
    private static final String MESSAGE = "DO NOT HIDE JUST RUN !";

    private StalkerWarningClient() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null) {
            return;
        }

        // Only existence matters: the predicate keeps stalkers that have seen the player, and a
        // non-empty result turns the message on, with no nearest stalker chosen.
        boolean active = !minecraft.f_91073_.m_6443_(
                StalkerEntity.class,
                player.m_20191_().m_82400_(128.0D),
                StalkerEntity::hasSeenPlayer).isEmpty();

        if (!active) {
            return;
        }

        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        int textWidth = minecraft.f_91062_.m_92895_(MESSAGE);
        float time = player.f_19797_ + minecraft.m_91296_();
        // Fixed amplitudes of 3 pixels horizontally and 2 vertically, using slower frequencies
        // than the smiler message.
        int shakeX = Math.round((float) Math.sin(time * 1.9F) * 3.0F);
        int shakeY = Math.round((float) Math.cos(time * 2.6F) * 2.0F);
        int x = (width - textWidth) / 2 + shakeX;
        // The text is centred horizontally, 58 scaled pixels above the bottom edge.
        int y = height - 58 + shakeY;

        // The darker copy is drawn one pixel down and right first, so it shows as a shadow behind
        // the bright text.
        event.getGuiGraphics().m_280056_(minecraft.f_91062_, MESSAGE, x + 1, y + 1, 0x990000, false);
        event.getGuiGraphics().m_280056_(minecraft.f_91062_, MESSAGE, x, y, 0xff2020, false);
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return;
        }

        // The chase check uses a smaller 96-block radius than the message, so a distant stalker
        // can show the text without shaking the camera.
        boolean chasing = !minecraft.f_91073_.m_6443_(
                StalkerEntity.class,
                player.m_20191_().m_82400_(96.0D),
                StalkerEntity::isChasing).isEmpty();
        if (!chasing) {
            return;
        }

        double time = player.f_19797_ + event.getPartialTick();
        // Offsets of at most 0.12, 0.09 and 0.05 are added to the computed yaw, pitch and roll on
        // every camera update.
        event.setYaw((float) (event.getYaw() + Math.sin(time * 2.4D) * 0.12D));
        event.setPitch((float) (event.getPitch() + Math.cos(time * 3.1D) * 0.09D));
        event.setRoll((float) (event.getRoll() + Math.sin(time * 3.7D) * 0.05D));
    }
}
