/*
 * Wraps BlockManager2 so that most IBlockManager calls first ask BlockUpdateManager to try an
 * update, passing false. Each call then forwards to the wrapped core with the same arguments and
 * returns its result. addParamOnCreateBlock and setMasterClientOnCreateBlock forward without that
 * update step.
 */
package com.bririra.mob.protocol;

import com.bririra.mob.block.BlockUpdateManager;

public class DelegatingBlockManager implements IBlockManager {

    /**
     * Set once by the package-private constructor, which BlockManager calls with BlockManager2's
     * instance.
     */
    private BlockManager2 core;

    DelegatingBlockManager(BlockManager2 core) {
        this.core = core;
    }

    @Override
    public void addInitializeListener(InitializeListener listener, boolean forceFast) {
        // The update attempt runs before the listener reaches the core, so it comes before any
        // callback the core may deliver.
        BlockUpdateManager.tryToUpdate(false);
        this.core.addInitializeListener(listener, forceFast);
    }

    @Override
    public void addParamOnCreateBlock(String name, Object obj) {
        this.core.addParamOnCreateBlock(name, obj);
    }

    @Override
    public IBlock getBlockProxy() {
        BlockUpdateManager.tryToUpdate(false);
        return this.core.getBlockProxy();
    }

    @Override
    public int getInitializedBlockSource() {
        BlockUpdateManager.tryToUpdate(false);
        return this.core.getInitializedBlockSource();
    }

    @Override
    public boolean isInitFinish() {
        BlockUpdateManager.tryToUpdate(false);
        return this.core.isInitFinish();
    }

    @Override
    public boolean isInitSuccess() {
        BlockUpdateManager.tryToUpdate(false);
        return this.core.isInitSuccess();
    }

    @Override
    public boolean isInitializing() {
        BlockUpdateManager.tryToUpdate(false);
        return this.core.isInitializing();
    }

    @Override
    public void removeInitializeListener(InitializeListener listener) {
        BlockUpdateManager.tryToUpdate(false);
        this.core.removeInitializeListener(listener);
    }

    @Override
    public void setMasterClientOnCreateBlock(Object... mobValues) {
        this.core.setMasterClientOnCreateBlock(mobValues);
    }
}
