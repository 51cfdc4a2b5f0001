// Stand-in of Minecraft's MultiBufferSource for this mod; Recorder notes the render types asked for and counts vertices.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    final class Recorder implements MultiBufferSource {
        private final List<RenderType> requested = new ArrayList<>();
        private int vertices;
        private final List<Vector3f> positions = new ArrayList<>();
        private final VertexConsumer consumer = new VertexConsumer() {
            @Override
            public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
                positions.add(pose.transformPosition(x, y, z, new Vector3f()));
                return this;
            }

            @Override
            public void m_5752_() { vertices++; }
        };

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            requested.add(type);
            return consumer;
        }

        public List<RenderType> requested() { return requested; }

        public int vertices() { return vertices; }

        /** Where each vertex went, through the pose it was given. */
        public List<Vector3f> positions() { return positions; }
    }
}
