/*
 * Lazily creates one process-wide IBlockManager, a DelegatingBlockManager around BlockManager2's
 * instance, using double-checked locking. The volatile field lets the unlocked first read see a
 * fully built object.
 */
package com.bririra.mob.protocol;

public class BlockManager {
    private static volatile IBlockManager sManager;

    public static IBlockManager getInstance() {
        if (sManager != null) {
            return sManager;
        }
        synchronized (BlockManager.class) {
            if (sManager == null) {
                sManager = new DelegatingBlockManager(BlockManager2.getInstance());
            }
            return sManager;
        }
    }
}
