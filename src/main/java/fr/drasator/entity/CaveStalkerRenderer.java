/*
 * Draws the stalker as one camera-facing textured quad instead of a model, with no shadow. The
 * pose is rotated to the camera, scaled, and given four vertices whose light is raised to at least
 * block level 5, so the figure stays faintly visible in dark caves.
 */
package fr.drasator.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class CaveStalkerRenderer extends EntityRenderer<CaveStalkerEntity>
{
    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "lctwixxel",
            "textures/entity/stalker/dark.png");

    public CaveStalkerRenderer(EntityRendererProvider.Context context)
    {
        super(context);
        // A radius of zero means no ground shadow is drawn under the quad.
        f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(CaveStalkerEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight)
    {
        // The push/pop pair keeps the camera rotation and scale confined to this quad.
        poseStack.m_85836_();
        // Billboard: the quad always faces the camera.
        poseStack.m_252781_(f_114476_.m_253208_());
        // The unit quad is 1.16 wide (2 * 0.58) and 1 tall, so it ends up about 2.26 blocks wide
        // and 2.65 tall.
        poseStack.m_85841_(1.95F, 2.65F, 1.95F);

        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Only the block-light half is raised. For example, packed block 0 and sky 0 become block
        // 5 and sky 0, while block 12 stays 12.
        int softCaveLight = LightTexture.m_109885_(
                Math.max(LightTexture.m_109883_(packedLight), 5),
                LightTexture.m_109894_(packedLight));

        float halfWidth = 0.58F;
        float bottom = 0.0F;
        float top = 1.0F;

        // Vertices run bottom-left, bottom-right, top-right, top-left. V is 1 at the bottom so the
        // texture stands upright, and the white colour leaves it untinted.
        vertexConsumer.m_252986_(matrix, -halfWidth, bottom, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(0.0F, 1.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(softCaveLight)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();
        vertexConsumer.m_252986_(matrix, halfWidth, bottom, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(1.0F, 1.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(softCaveLight)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();
        vertexConsumer.m_252986_(matrix, halfWidth, top, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(1.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(softCaveLight)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();
        vertexConsumer.m_252986_(matrix, -halfWidth, top, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(0.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(softCaveLight)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();

        poseStack.m_85849_();
        // The parent render runs after the pose is popped, so anything it draws uses the
        // untransformed pose.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(CaveStalkerEntity entity)
    {
        return TEXTURE;
    }
}
