// Stand-in for Minecraft's Items: the items the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Items {
    public static final Item AIR = BuiltInRegistries.ITEM.get("air");
    public static final Item GOLDEN_SHOVEL = BuiltInRegistries.ITEM.get("golden_shovel");
}
