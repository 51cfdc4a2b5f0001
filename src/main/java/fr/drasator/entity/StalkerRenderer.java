/*
 * Draws the Stalker as one flat textured quad that turns to face the camera. m_7392_ works out a
 * position for the entity from partialTick and measures yaw and pitch from a point 1.85 above it
 * to the camera. It turns the pose about that point, adds a small periodic jitter while
 * isRunningTexture is true, scales, and writes four corners into a buffer whose render type is
 * built from m_5478_. The same flag also picks the texture in m_5478_, so the running texture and
 * the jitter switch together.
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

public class StalkerRenderer extends EntityRenderer<StalkerEntity> {
    /**
     * Used with RENDER_HEIGHT in the m_85841_ call; with halfWidth 0.68 the quad ends up 2 × 0.68
     * × 2.90 ≈ 3.94 across and 1.0 × 3.70 = 3.70 tall.
     */
    private static final float RENDER_WIDTH = 2.90F;
    private static final float RENDER_HEIGHT = 3.70F;
    private static final ResourceLocation STALKER =
            new ResourceLocation("lctwixxel", "textures/entity/entities/stalker.png");
    private static final ResourceLocation STALKER_RUN =
            new ResourceLocation("lctwixxel", "textures/entity/entities/stalker_run.png");

    public StalkerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.50F;
    }

    @Override
    public void m_7392_(StalkerEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();

        // The quad is aimed at this point, not at the entity's own rotation, so the yaw argument
        // plays no part in the geometry.
        final Vec3 cameraPos = this.f_114476_.f_114358_.m_90583_();

        final double entityX = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_());
        final double entityY = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_());
        final double entityZ = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_());
        // Uses the same 1.85 as the translation applied before the rotations, so the pitch is
        // measured from the point the quad turns about.
        final double centerY = entityY + 1.85F;

        final double dx = cameraPos.f_82479_ - entityX;
        final double dy = cameraPos.f_82480_ - centerY;
        final double dz = cameraPos.f_82481_ - entityZ;
        final double horizontalDistance = Math.sqrt(dx * dx + dz * dz);

        // atan2(dx, dz) in degrees: a camera along +z gives 0°, along +x gives 90°, along −z gives
        // ±180°. The pitch below is atan2(3, 4) ≈ 36.9° for a camera 3 above and 4 across, and it
        // is applied negated.
        final float faceYaw = (float) Math.toDegrees(Math.atan2(dx, dz));
        final float facePitch = (float) Math.toDegrees(Math.atan2(dy, horizontalDistance));

        poseStack.m_252880_(0.0F, 1.85F, 0.0F);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(faceYaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-facePitch));

        if (entity.isRunningTexture()) {
            // Sines of f_19797_ plus partialTick, at rates 3.8 and 9.0, stay within −1..1. That
            // caps the offset at 0.035 sideways and 0.012 up, and the extra rotation at 2°.
            // Applied before the scale, these amounts are not multiplied by RENDER_WIDTH or
            // RENDER_HEIGHT.
            final float shake = (float) Math.sin((entity.f_19797_ + partialTick) * 3.8F);
            final float fastShake = (float) Math.sin((entity.f_19797_ + partialTick) * 9.0F);
            poseStack.m_252880_(shake * 0.035F, fastShake * 0.012F, 0.0F);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(shake * 2.0F));
        }

        // The quad spans −0.5..0.5 vertically, and 0.5 × 3.70 = 1.85 cancels the earlier lift, so
        // without jitter it runs from the entity's position up to 3.70 above it.
        poseStack.m_85841_(RENDER_WIDTH, RENDER_HEIGHT, RENDER_WIDTH);

        final VertexConsumer vertexConsumer =
                bufferSource.m_6299_(RenderType.m_110473_(this.m_5478_(entity)));
        final Matrix4f matrix = poseStack.m_85850_().m_252922_();
        final int light = 15728880;

        final float halfWidth = 0.68F;
        final float bottom = -0.50F;
        final float top = 0.50F;

        vertexConsumer.m_252986_(matrix, -halfWidth, bottom, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(0.0F, 1.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();

        vertexConsumer.m_252986_(matrix, halfWidth, bottom, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(1.0F, 1.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();

        vertexConsumer.m_252986_(matrix, halfWidth, top, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(1.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();

        vertexConsumer.m_252986_(matrix, -halfWidth, top, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(0.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();

        poseStack.m_85849_();
        // The quad above uses the fixed light value; packedLight only reaches this super call.
        super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(StalkerEntity entity) {
        return entity.isRunningTexture() ? STALKER_RUN : STALKER;
    }
}
