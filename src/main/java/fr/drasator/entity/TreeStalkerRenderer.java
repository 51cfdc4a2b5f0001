/*
 * Draws the stalker as one flat textured quad instead of a model. The quad is turned by the
 * interpolated yaw, scaled by 2.05, and pushed to one side with its texture flipped according to
 * the mirrored flag. When m_20145_ is true the renderer draws nothing, unless the entity is
 * vanishing, so the sliding exit is always drawn.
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

public class TreeStalkerRenderer extends EntityRenderer<TreeStalkerEntity> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("lctwixxel",
            "textures/entity/stalker/tree_peek.png");

    public TreeStalkerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.25F;
    }

    @Override
    public void m_7392_(TreeStalkerEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Rendu seulement si l'entité est visible ou pendant la disparition
        if (entity.m_20145_() && !entity.isVanishing()) {
            return;
        }

        poseStack.m_85836_();
        poseStack.m_85837_(0.0, 0.08, 0.0);
        // Blends the previous and current yaw by partialTick so the turn looks smooth between
        // ticks.
        float bodyYaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        // Because this scale comes before the next translate, the ±0.16 offset becomes about 0.33
        // blocks. The 0.94-wide quad becomes about 1.93 wide and 2.05 tall.
        poseStack.m_85841_(2.05F, 2.05F, 2.05F);

        // Décalage sur l'axe X du billboard selon le côté
        float offset = entity.isMirrored() ? 0.16F : -0.16F;
        poseStack.m_85837_(offset, 0.0, 0.0);

        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110458_(TEXTURE));
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        float halfWidth = 0.47F;
        float yBottom = 0.0F;
        float yTop = 1.0F;

        // Inverse les UV horizontalement quand mirrored
        float u0 = 0.0F;
        float u1 = 1.0F;
        if (entity.isMirrored()) {
            u0 = 1.0F;
            u1 = 0.0F;
        }

        // The vertices go bottom-left, bottom-right, top-right, top-left. v is 1 at the bottom and
        // 0 at the top so the image stands upright, and the normal faces +Z.
        vc.m_252986_(pose, -halfWidth, yBottom, 0.0F).m_6122_(255, 255, 255, 255)
                .m_7421_(u0, 1.0F).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        vc.m_252986_(pose, halfWidth, yBottom, 0.0F).m_6122_(255, 255, 255, 255)
                .m_7421_(u1, 1.0F).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        vc.m_252986_(pose, halfWidth, yTop, 0.0F).m_6122_(255, 255, 255, 255)
                .m_7421_(u1, 0.0F).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        vc.m_252986_(pose, -halfWidth, yTop, 0.0F).m_6122_(255, 255, 255, 255)
                .m_7421_(u0, 0.0F).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();

        // The pose is popped before super so the super call draws without this rotation, scale and
        // offset.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(TreeStalkerEntity entity) {
        return TEXTURE;
    }
}
