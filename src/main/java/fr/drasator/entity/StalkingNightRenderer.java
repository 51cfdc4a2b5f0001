/*
 * Draws a StalkingNightEntity as one flat quad standing at the entity's position and turned by the
 * entity's yaw, not toward the camera. The synced variant picks the texture in m_5478_, the scale
 * and the quad's half-width, and for the window variant a downward shift. The mirrored flag swaps
 * the left and right horizontal texture coordinates. Opacity climbs from 0 to 255 while f_19797_
 * plus partialTick goes from 0 to 6.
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

import org.joml.Matrix4f;

public class StalkingNightRenderer extends EntityRenderer<StalkingNightEntity> {
    private static final ResourceLocation WINDOW_TEXTURE =
            new ResourceLocation("lctwixxel", "textures/entity/stalker/stalking_night_window.png");
    private static final ResourceLocation HIDE_TEXTURE =
            new ResourceLocation("lctwixxel", "textures/entity/stalker/stalking_night_hide.png");
    private static final ResourceLocation BED_TEXTURE =
            new ResourceLocation("lctwixxel", "textures/entity/stalker/stalking_night_bed.png");
    private static final int NIGHT_BRIGHT = 15728880;

    public StalkingNightRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(StalkingNightEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();

        // Built from f_19859_ and m_146908_() with partialTick; StalkingNightEntity writes both
        // with the same angle each tick.
        final float smoothYaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        // Fade-in: at 3 the ratio is 0.5 and alpha is (int) 127.5 = 127; from 6 on the ratio stays
        // at 1, giving 255.
        final int alpha = (int) (Mth.m_14036_((entity.f_19797_ + partialTick) / 6.0F, 0.0F, 1.0F) * 255.0F);

        if (entity.getVariant() == StalkingNightEntity.VARIANT_WINDOW) {
            // Applied before the rotation and scale, so the window variant drops exactly 0.38
            // whatever its yaw.
            poseStack.m_85837_(0.0D, -0.38D, 0.0D);
        }

        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - smoothYaw));
        // With the half-widths below, the final sizes are: window about 1.44 wide by 1.45 tall,
        // hide 1.79 by 2.25, bed 1.22 by 2.20. Any variant other than window or hide takes the
        // last branch, matching the texture fallback.
        if (entity.getVariant() == StalkingNightEntity.VARIANT_WINDOW) {
            poseStack.m_85841_(1.38F, 1.45F, 1.38F);
        } else if (entity.getVariant() == StalkingNightEntity.VARIANT_HIDE) {
            poseStack.m_85841_(1.60F, 2.25F, 1.60F);
        } else {
            poseStack.m_85841_(1.45F, 2.20F, 1.45F);
        }

        final VertexConsumer vertexConsumer =
                bufferSource.m_6299_(RenderType.m_110473_(this.m_5478_(entity)));
        final Matrix4f matrix = poseStack.m_85850_().m_252922_();

        final float halfWidth = entity.getVariant() == StalkingNightEntity.VARIANT_WINDOW
                ? 0.52F
                : (entity.getVariant() == StalkingNightEntity.VARIANT_HIDE ? 0.56F : 0.42F);
        // The quad rises from 0 to 1 above the pivot, so it stands on the entity's position
        // instead of being centred on it.
        final float bottom = 0.0F;
        final float top = 1.0F;

        // Swapping these flips the image horizontally without changing the corner order.
        final float uLeft = entity.isMirrored() ? 1.0F : 0.0F;
        final float uRight = entity.isMirrored() ? 0.0F : 1.0F;

        // Corners go bottom-left, bottom-right, top-right, top-left, all with the same alpha so
        // the whole quad fades together.
        vertexConsumer.m_252986_(matrix, -halfWidth, bottom, 0.0F)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(uLeft, 1.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(NIGHT_BRIGHT)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();

        vertexConsumer.m_252986_(matrix, halfWidth, bottom, 0.0F)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(uRight, 1.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(NIGHT_BRIGHT)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();

        vertexConsumer.m_252986_(matrix, halfWidth, top, 0.0F)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(uRight, 0.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(NIGHT_BRIGHT)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();

        vertexConsumer.m_252986_(matrix, -halfWidth, top, 0.0F)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(uLeft, 0.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(NIGHT_BRIGHT)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();

        poseStack.m_85849_();
        // The quad uses NIGHT_BRIGHT; packedLight only reaches this super call.
        super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(StalkingNightEntity entity) {
        // Any value other than window or hide, including VARIANT_BED, gives BED_TEXTURE.
        return switch (entity.getVariant()) {
            case StalkingNightEntity.VARIANT_WINDOW -> WINDOW_TEXTURE;
            case StalkingNightEntity.VARIANT_HIDE -> HIDE_TEXTURE;
            default -> BED_TEXTURE;
        };
    }
}
