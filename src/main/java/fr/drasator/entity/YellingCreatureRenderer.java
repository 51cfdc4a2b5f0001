/*
 * Draws a YellingCreatureEntity as a large camera-facing rectangle 2.6 blocks wide and 4.2 tall at
 * full brightness, with one of six images chosen from getTexturePhase(). The image paths are built
 * once, when the class loads. m_7392_ asks m_5478_ for the current image and adds a slow sway only
 * while isChasing() is true.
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

public class YellingCreatureRenderer extends EntityRenderer<YellingCreatureEntity> {
    // One texture per transformation phase, 1 to 6 (6 is the chase)
    private static final ResourceLocation[] PHASES = new ResourceLocation[6];

    static {
        // Index i holds the path ending in i + 1, so PHASES[0] names yelling_creature_1.png and
        // PHASES[5] names yelling_creature_6.png.
        for (int i = 0; i < PHASES.length; i++) {
            PHASES[i] = new ResourceLocation("lctwixxel", "textures/entity/entities/yelling_creature_" + (i + 1) + ".png");
        }
    }

    public YellingCreatureRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(YellingCreatureEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // Billboard: the quad always faces the camera.
        poseStack.m_252781_(this.f_114476_.m_253208_());
        if (entity.isChasing()) {
            float time = entity.f_19797_ + partialTick;
            // The sway reaches 0.035 blocks sideways at 3.8 radians per tick and 0.012 vertically
            // at 9; it follows the rotation, so it stays in the quad's plane, and precedes the
            // scale, so it is not stretched.
            poseStack.m_252880_((float) Math.sin(time * 3.8F) * 0.035F, (float) Math.sin(time * 9.0F) * 0.012F, 0.0F);
        }
        poseStack.m_85841_(2.6F, 4.2F, 2.6F);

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

    /**
     * Clamps the phase into 1 to 6 before turning it into an index, so no phase value can fall
     * outside the array: 0 or a negative phase gives index 0, 4 gives index 3, and 9 gives index
     * 5, the last image.
     */
    @Override
    public ResourceLocation m_5478_(YellingCreatureEntity entity) {
        // Phase 0 is the moment before the first tick sets phase 1
        return PHASES[Math.max(1, Math.min(6, entity.getTexturePhase())) - 1];
    }
}
