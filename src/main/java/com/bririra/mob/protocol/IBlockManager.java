/*
 * Contract for the block manager: initialization listeners, status queries, access to the loaded
 * block's proxy, and the values and params to supply when a block is created.
 */
package com.bririra.mob.protocol;

public interface IBlockManager {

    void addInitializeListener(InitializeListener listener, boolean forceFast);

    boolean isInitializing();

    boolean isInitSuccess();

    boolean isInitFinish();

    void removeInitializeListener(InitializeListener listener);

    int getInitializedBlockSource();

    IBlock getBlockProxy();

    void setMasterClientOnCreateBlock(Object... mobValues);

    void addParamOnCreateBlock(String name, Object obj);
}
