/*
 * Draws a SquatterEntity as a camera-facing textured rectangle 1.3 blocks wide and 2.2 tall, lit
 * by the world light that is passed in, so it darkens like its surroundings. The phase from
 * getPhase() drives everything: m_5478_ maps the phases onto four images. m_7392_ adds a trembling
 * offset only during the two scare phases and then draws the quad with that image.
 */
package fr.drasator.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class SquatterRenderer extends EntityRenderer<SquatterEntity> {
    private static final ResourceLocation WATCHING = new ResourceLocation("lctwixxel", "textures/entity/entities/squatter.png");
    private static final ResourceLocation STEALING = new ResourceLocation("lctwixxel", "textures/entity/entities/squatter_stealing.png");
    private static final ResourceLocation SCARE = new ResourceLocation("lctwixxel", "textures/entity/entities/squatter_scare.png");
    private static final ResourceLocation FLEEING = new ResourceLocation("lctwixxel", "textures/entity/entities/squatter_flee.png");

    public SquatterRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(SquatterEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // Billboard: the quad always faces the camera.
        poseStack.m_252781_(this.f_114476_.m_253208_());
        // PHASE_FROZEN shows the scare image too but stays still, because only the two scare
        // phases shake. The offset reaches 0.04 blocks sideways at 5.2 radians per tick and 0.02
        // vertically at 7.4; it follows the rotation, so it stays in the quad's plane, and
        // precedes the scale, so it is not stretched.
        if (entity.getPhase() == SquatterEntity.PHASE_SCARE_1 || entity.getPhase() == SquatterEntity.PHASE_SCARE_2) {
            float time = entity.f_19797_ + partialTick;
            poseStack.m_252880_((float) Math.sin(time * 5.2F) * 0.04F, (float) Math.cos(time * 7.4F) * 0.02F, 0.0F);
        }
        poseStack.m_85841_(1.3F, 2.2F, 1.3F);

        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110458_(this.m_5478_(entity)));
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        // The incoming packedLight is used unchanged, so a Squatter standing in the dark is drawn
        // dark.
        addVertex(consumer, pose, -0.5F, 0.0F, 0.0F, 1.0F, packedLight);
        addVertex(consumer, pose, 0.5F, 0.0F, 1.0F, 1.0F, packedLight);
        addVertex(consumer, pose, 0.5F, 1.0F, 1.0F, 0.0F, packedLight);
        addVertex(consumer, pose, -0.5F, 1.0F, 0.0F, 0.0F, packedLight);

        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private static void addVertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float u, float v, int light) {
        consumer.m_252986_(pose, x, y, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(SquatterEntity entity) {
        // Case labels must be compile-time constants, so the PHASE_ values have to stay constants,
        // and two of them sharing a value would not compile. Example: PHASE_DIGGING gives the flee
        // image, while any phase not listed, including an unknown value, falls to default and
        // gives WATCHING.
        return switch (entity.getPhase()) {
            case SquatterEntity.PHASE_STEALING -> STEALING;
            case SquatterEntity.PHASE_FROZEN, SquatterEntity.PHASE_SCARE_1, SquatterEntity.PHASE_SCARE_2 -> SCARE;
            case SquatterEntity.PHASE_FLEEING, SquatterEntity.PHASE_ESCAPE, SquatterEntity.PHASE_DIGGING -> FLEEING;
            default -> WATCHING;
        };
    }
}
