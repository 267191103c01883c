// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.world.item;

public class Items {
    public static final Item f_41852_ = item(0);
    public static final Item f_42400_ = item(0);
    public static final Item f_42407_ = item(55);
    public static final Item f_42417_ = item(0);
    public static final Item f_151053_ = item(0);
    public static final Item f_42472_ = item(363);
    public static final Item f_42500_ = item(0);
    public static final Item f_42533_ = item(0);
    public static final Item f_42574_ = item(238);
    public static final Item f_42588_ = item(0);
    public static final Item f_42736_ = item(0);
    public static final Item f_42780_ = item(0);
    public static final Item f_41952_ = item(0);
    public static final Item f_41953_ = item(0);

    /**
     * Only durability is set; Minecraft's items also carry stack size and other properties.
     */
    private static Item item(int maxDamage) {
        return new Item(new Item.Properties().m_41503_(maxDamage));
    }
}
