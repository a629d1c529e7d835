/*
 * Receives the channel configuration; ChannelProviderWrapper passes null when it times out.
 */
package com.bririra.mob.data;

public interface ChannelProviderListener {
   public void onFinish(INewsConfig config);
}
