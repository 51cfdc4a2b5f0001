/*
 * Draws an OrimmyEntity as a camera-facing textured rectangle 1.6 blocks wide and 2.8 tall, lit at
 * full brightness whatever the world light. Two entity states pick both the image and a jitter:
 * while it is chasing, or while getSpawnEffectTicks() is positive, the rectangle shakes by a
 * time-based offset. m_5478_ returns the matching image, which m_7392_ then uses for its vertex
 * buffer.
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

public class OrimmyRenderer extends EntityRenderer<OrimmyEntity> {
    private static final ResourceLocation ORIMMY = new ResourceLocation("lctwixxel", "textures/entity/entities/orimmy.png");
    private static final ResourceLocation ORIMMY_SPAWN = new ResourceLocation("lctwixxel", "textures/entity/entities/orimmy_spawn.png");
    private static final ResourceLocation ORIMMY_CHASE = new ResourceLocation("lctwixxel", "textures/entity/entities/orimmy_chase.png");

    public OrimmyRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(OrimmyEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // Billboard: the quad always faces the camera.
        poseStack.m_252781_(this.f_114476_.m_253208_());
        if (entity.isChasing() || entity.getSpawnEffectTicks() > 0) {
            float time = entity.f_19797_ + partialTick;
            // Chasing takes precedence: an Orimmy that is spawning and chasing at once shakes with
            // the smaller 0.025 amplitude, and only a spawn effect on its own gives 0.05.
            float strength = entity.isChasing() ? 0.025F : 0.05F;
            // The offset comes after the rotation and before the scale, so it moves in the
            // camera-facing plane and is measured in blocks rather than stretched. Example at
            // strength 0.05: x swings up to 0.05 either way at 9 radians per tick, and y up to
            // 0.025 at 11.
            poseStack.m_252880_((float) Math.sin(time * 9.0F) * strength, (float) Math.cos(time * 11.0F) * strength * 0.5F, 0.0F);
        }
        poseStack.m_85841_(1.6F, 2.8F, 1.6F);

        // Taking the texture from m_5478_ keeps the drawn image in step with the same flags that
        // chose the shake.
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(this.m_5478_(entity)));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // Full brightness, ignores world lighting
        int light = 15728880;

        addVertex(consumer, pose, -0.5F, 0.0F, 0.0F, 1.0F, light);
        addVertex(consumer, pose, 0.5F, 0.0F, 1.0F, 1.0F, light);
        addVertex(consumer, pose, 0.5F, 1.0F, 1.0F, 0.0F, light);
        addVertex(consumer, pose, -0.5F, 1.0F, 0.0F, 0.0F, light);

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
    public ResourceLocation m_5478_(OrimmyEntity entity) {
        // Checked first, so the chase image wins even while spawn ticks remain; with neither state
        // the plain image is used.
        if (entity.isChasing()) {
            return ORIMMY_CHASE;
        }
        return entity.getSpawnEffectTicks() > 0 ? ORIMMY_SPAWN : ORIMMY;
    }
}
