package com.obrivel.mob.protocol;

import com.bririra.mob.protocol.BlockManager2;
import com.bririra.mob.protocol.IBlock;
import com.bririra.mob.protocol.IBlockManager;

/**
 * The ad block's manager: a BlockManager2 of its own, apart from the news block's.
 */
public class BlockManagerProvider {
    private static final BlockManagerProvider instance = new BlockManagerProvider();
    private final BlockManager2 manager = new BlockManager2();

    public static BlockManagerProvider getInstance() {
        return instance;
    }

    /** The running ad block (an empty one until it has loaded). */
    public IBlock getBlockManager() {
        return manager.getBlockProxy();
    }

    public BlockManager2 getManager() {
        return manager;
    }
}
