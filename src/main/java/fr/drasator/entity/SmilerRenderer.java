/*
 * Draws the entity as one flat textured quad rather than a model. Each frame it turns the pose by
 * the blended yaw, adds a small wobble while the entity is chasing, and stretches the quad into a
 * tall rectangle. It then writes four full-bright vertices and calls the base renderer. The
 * texture bound for the quad and the one reported by m_5478_ are the same constant.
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

public class SmilerRenderer extends EntityRenderer<SmilerEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("lctwixxel", "textures/entity/entities/smiler.png");

    public SmilerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(SmilerEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();

        // Blends the previous and current yaw by partialTick so the turn stays smooth between
        // ticks; 180 minus that yaw sets the quad's heading.
        float yaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));

        if (entity.isChasing()) {
            // Tick count plus partialTick gives a continuous time. The two unequal frequencies
            // keep the sideways wobble (at most 0.035) and the vertical wobble (at most 0.018) out
            // of step.
            float animationTime = entity.f_19797_ + partialTick;
            poseStack.m_85837_(Math.sin(animationTime * 2.8F) * 0.035F, Math.cos(animationTime * 4.2F) * 0.018F, 0.0D);
        }
        // After scaling, the unit quad spans about -1.175 to 1.175 across (0.5 × 2.35) and 0 to
        // 3.6 high.
        poseStack.m_85841_(2.35F, 3.6F, 2.35F);

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // Full brightness, ignores world lighting
        int light = 15728880;

        // The corners go bottom-left, bottom-right, top-right, top-left. v is 1 at the bottom and
        // 0 at the top, so the image stands upright.
        float r = 0.5F;
        addVertex(consumer, pose, -r, 0.0F, 0.0F, 1.0F, light);
        addVertex(consumer, pose, r, 0.0F, 1.0F, 1.0F, light);
        addVertex(consumer, pose, r, 1.0F, 1.0F, 0.0F, light);
        addVertex(consumer, pose, -r, 1.0F, 0.0F, 0.0F, light);

        // The stack is closed before the base call, so the rotation, wobble and scale do not leak
        // into whatever the base renderer draws.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private static void addVertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float u, float v, int light) {
        // Every vertex is opaque white, has no overlay, and has a fixed normal along +z in the
        // quad's own space.
        consumer.m_252986_(pose, x, y, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(SmilerEntity entity) {
        return TEXTURE;
    }
}
