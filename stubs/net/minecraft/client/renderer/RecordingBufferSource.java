// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records each draw's colour, cube count and pose scale; nothing is rendered.
 */
public class RecordingBufferSource implements MultiBufferSource {
    public record Draw(RenderType type, float r, float g, float b, float a, int cubes, float scaleX, float scaleY, float scaleZ) {
    }

    private final List<Draw> draws = new ArrayList<>();

    @Override
    public VertexConsumer m_6299_(RenderType type) {
        return (pose, cubes, r, g, b, a) -> draws.add(new Draw(type, r, g, b, a, cubes, pose.scaleX(), pose.scaleY(), pose.scaleZ()));
    }

    public List<Draw> draws() {
        return Collections.unmodifiableList(draws);
    }
}
