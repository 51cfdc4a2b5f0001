/*
 * Draws the entity as one flat textured quad, using one of three textures chosen from its synced
 * state. At the window it is turned by the entity's yaw and lifted for the rising variant. During
 * an ambush it is turned every frame to face the camera horizontally and drawn larger. Nothing is
 * drawn while the entity is invisible, unless a slide is running.
 */
package fr.drasator.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class WindowStalkerRenderer extends EntityRenderer<WindowStalkerEntity> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("lctwixxel", "textures/entity/stalker/window_peek.png");
    private static final ResourceLocation RISING_TEXTURE =
            new ResourceLocation("lctwixxel", "textures/entity/stalker/window_peek2.png");
    private static final ResourceLocation BEHIND_TEXTURE =
            new ResourceLocation("lctwixxel", "textures/entity/stalker/windows_behind.png");

    public WindowStalkerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.2f;
    }

    @Override
    public void m_7392_(WindowStalkerEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (entity.m_20145_() && !entity.isVanishing()) return;

        poseStack.m_85836_();
        // The 0.48 lift applies only to the rising window variant; every other state sits at 0.05.
        poseStack.m_85837_(0.0, entity.isAmbushing() ? 0.05 : (entity.slidesUp() ? 0.48 : 0.05), 0.0);
        if (entity.isAmbushing()) {
            // Billboarding: interpolated x and z avoid jitter between ticks, and atan2(dx, dz)
            // turns the quad's +Z face toward the camera. For example, a camera due +X gives 90
            // degrees.
            Vec3 camera = this.f_114476_.f_114358_.m_90583_();
            double x = net.minecraft.util.Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_());
            double z = net.minecraft.util.Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_());
            double dx = camera.f_82479_ - x;
            double dz = camera.f_82481_ - z;
            float yaw = (float) Math.toDegrees(Math.atan2(dx, dz));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        } else {
            float yaw = net.minecraft.util.Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        }
        // The ambush quad's half-width of 0.44 times 2.15 gives about 0.95 blocks on each side, at
        // a height of 1.9. The window quad's 0.36 times 1.55 gives about 0.56.
        poseStack.m_85841_(entity.isAmbushing() ? 2.15F : 1.55F, entity.isAmbushing() ? 1.9F : 1.78F, entity.isAmbushing() ? 2.15F : 1.55F);

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(this.m_5478_(entity)));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        float halfWidth = entity.isAmbushing() ? 0.44F : 0.36F;
        float y0 = 0.0F;
        float y1 = 1.0F;

        // Vertices run bottom-left, bottom-right, top-right, top-left, with v equal to 1 at the
        // bottom so the texture is upright. All share a +Z normal.
        consumer.m_252986_(pose, -halfWidth, y0, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(0.0f, 1.0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0f, 0.0f, 1.0f).m_5752_();
        consumer.m_252986_(pose, halfWidth, y0, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(1.0f, 1.0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0f, 0.0f, 1.0f).m_5752_();
        consumer.m_252986_(pose, halfWidth, y1, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(1.0f, 0.0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0f, 0.0f, 1.0f).m_5752_();
        consumer.m_252986_(pose, -halfWidth, y1, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(0.0f, 0.0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0f, 0.0f, 1.0f).m_5752_();
        // The pose is popped before the base call so that call's drawing does not inherit the
        // quad's rotation and scale.
        poseStack.m_85849_();

        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(WindowStalkerEntity entity) {
        // Any ambush phase uses the behind texture; otherwise the slide direction picks between
        // the rising and default window images.
        if (entity.isAmbushing()) return BEHIND_TEXTURE;
        return entity.slidesUp() ? RISING_TEXTURE : TEXTURE;
    }
}
