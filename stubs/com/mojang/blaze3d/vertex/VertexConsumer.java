// Stand-in of Minecraft's VertexConsumer for this mod: chainable calls that draw nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    /** vertex (position through a pose matrix) */
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { return this; }
    /** color */
    default VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    /** uv */
    default VertexConsumer m_7421_(float u, float v) { return this; }
    /** overlayCoords */
    default VertexConsumer m_86008_(int overlay) { return this; }
    /** uv2 (packed light) */
    default VertexConsumer m_85969_(int light) { return this; }
    /** normal */
    default VertexConsumer m_5601_(float x, float y, float z) { return this; }
    /** endVertex */
    default void m_5752_() { }
}
