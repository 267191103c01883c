// Stand-in for the Froglins mod (net.rbk.froglins), written from this mod's callers.
package net.rbk.froglins.Entidades.Modelos;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class FroglinModel<T extends Entity> extends HierarchicalModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("froglins", "froglin"), "main");
    private final ModelPart root;

    public FroglinModel(ModelPart root) {
        this.root = root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("Cuerpo", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171481_(-4.0F, -6.0F, -5.0F, 8.0F, 6.0F, 10.0F), PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        PartDefinition head = root.m_171599_("Cabeza", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 18.0F, -5.0F));
        head.m_171599_("mandibulasup", CubeListBuilder.m_171558_().m_171514_(0, 16)
                .m_171481_(-4.0F, -3.0F, -6.0F, 8.0F, 3.0F, 6.0F), PartPose.f_171404_);
        head.m_171599_("mandibulaInf", CubeListBuilder.m_171558_().m_171514_(0, 25)
                .m_171481_(-4.0F, 0.0F, -6.0F, 8.0F, 2.0F, 6.0F), PartPose.f_171404_);
        head.m_171599_("MandibulaSup", CubeListBuilder.m_171558_().m_171514_(0, 33)
                .m_171481_(-5.0F, -4.0F, -7.0F, 10.0F, 4.0F, 7.0F), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }
}
