// Stand-in for Minecraft's BlockEntity: the stored contents of a container block.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
