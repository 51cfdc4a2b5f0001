/*
 * Draws a CaveWatcherEntity as one flat textured rectangle turned toward the camera, 1.4 blocks
 * wide and 2.3 tall, standing on the entity's position. m_7392_ changes the matrices only between
 * m_85836_ and m_85849_ and writes the four corners through addVertex with a light value that is
 * never below a floor. It then hands over to the parent class, and m_5478_ always gives the one
 * texture.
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

public class CaveWatcherRenderer extends EntityRenderer<CaveWatcherEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("lctwixxel", "textures/entity/stalker/cave_watcher.png");

    public CaveWatcherRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(CaveWatcherEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // Billboard: the quad always faces the camera.
        poseStack.m_252781_(this.f_114476_.m_253208_());
        // The unit quad spans x -0.5 to 0.5 and y 0 to 1, so this scale makes it 1.4 by 2.3 blocks
        // with its bottom edge at the entity's origin; it comes after the rotation, so it
        // stretches along the turned axes.
        poseStack.m_85841_(1.4F, 2.3F, 1.4F);

        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110458_(TEXTURE));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // Never fully dark, so it can be spotted in a cave
        int light = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(packedLight), 5), LightTexture.m_109894_(packedLight));

        // Corners go bottom-left, bottom-right, top-right, top-left, counter-clockwise seen from
        // +z, and v is 1 at the bottom and 0 at the top so the image stands upright. Light
        // example: a packed value whose m_109883_ part is 2 is rebuilt with 5, one at 9 keeps 9,
        // and the m_109894_ part passes through unchanged.
        addVertex(consumer, pose, -0.5F, 0.0F, 0.0F, 1.0F, light);
        addVertex(consumer, pose, 0.5F, 0.0F, 1.0F, 1.0F, light);
        addVertex(consumer, pose, 0.5F, 1.0F, 1.0F, 0.0F, light);
        addVertex(consumer, pose, -0.5F, 1.0F, 0.0F, 0.0F, light);

        // Restoring the matrices before the super call keeps this rotation and scale from reaching
        // whatever the parent class draws with the same poseStack.
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * Writes one fully opaque white vertex at z 0 in the quad's plane with its normal along +z, so
     * the texture's own colours show unchanged; m_5752_ ends the vertex, so each call adds exactly
     * one corner.
     */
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
    public ResourceLocation m_5478_(CaveWatcherEntity entity) {
        return TEXTURE;
    }
}
