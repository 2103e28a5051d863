// Stand-in for Minecraft's Level: a dimension's blocks (air where none was placed) and the block
// entities of the blocks that have one.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Level {
    private static final BlockState AIR = new BlockState(new Block("minecraft:air"));

    private final String dimension;
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();

    public Level(String dimension) {
        this.dimension = dimension;
    }

    public String dimension() {
        return dimension;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        // The block entity is replaced even when the same block is set again; Minecraft leaves an
        // unchanged state and its block entity alone.
        blockEntities.remove(pos);
        if (state.getBlock().hasBlockEntity()) blockEntities.put(pos, new BlockEntity());
    }
}
