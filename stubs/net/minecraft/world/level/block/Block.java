// Stand-in for Minecraft's Block: one kind of block, known by its id. Containers (chests, barrels
// and the like) have a block entity.
package net.minecraft.world.level.block;

import java.util.Set;

public class Block {
    private static final Set<String> WITH_BLOCK_ENTITY = Set.of("chest", "trapped_chest", "barrel", "furnace", "hopper", "shulker_box");

    private final String id;

    public Block(String id) {
        this.id = id;
    }

    public boolean hasBlockEntity() {
        // Only these six ids have one here; in Minecraft, signs and many other blocks do too.
        return WITH_BLOCK_ENTITY.contains(id.substring(id.indexOf(':') + 1));
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
