/*
 * Callback that receives the block once initialization succeeds; it has no method for failure.
 */
package com.bririra.mob.protocol;

public interface InitializeListener {
    void onInitSuccess(IBlock block);
}
