// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Map;

public final class ModelPart {
    public float f_104204_;
    public float f_104205_;
    private final float x;
    private final float y;
    private final float z;
    private final int cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(int cubes, PartPose pose, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = Map.copyOf(children);
        this.x = pose.x();
        this.y = pose.y();
        this.z = pose.z();
        this.f_104204_ = pose.yRot();
        this.f_104205_ = pose.zRot();
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new IllegalArgumentException("Can't find part " + name);
        }
        return child;
    }

    /**
     * Translates only; Minecraft's version also applies f_104204_, f_104205_ and scale.
     */
    public void m_104299_(PoseStack pose) {
        pose.m_85837_(x / 16.0F, y / 16.0F, z / 16.0F);
    }

    public void m_104301_(PoseStack pose, VertexConsumer consumer, int light, int overlay) {
        m_104306_(pose, consumer, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws all nested cubes in one call at the caller's pose, unlike Minecraft's per-part poses.
     */
    public void m_104306_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        int total = cubeCount();
        if (total > 0) {
            consumer.drawCubes(pose, total, r, g, b, a);
        }
    }

    private int cubeCount() {
        return cubes + children.values().stream().mapToInt(ModelPart::cubeCount).sum();
    }
}
