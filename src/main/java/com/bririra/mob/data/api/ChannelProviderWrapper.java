/*
 * Forwards channel requests to an IChannelProvider found through the block proxy, or queues them
 * until one is available. The constructor calls prepareBlockInstance from BlockHolder, and
 * getBlockInstance looks the provider up under the name "IChannelProvider". When mBlockInstance is
 * set, the call goes straight through. Otherwise a direct action and a fallback action are handed
 * to saveAction, and the fallback answers the listener with null.
 */
package com.bririra.mob.data.api;

import com.bririra.mob.data.ChannelProviderListener;
import com.bririra.mob.data.IChannelProvider;
import com.bririra.mob.protocol.BlockManager;
import com.bririra.mob.protocol.IBlock;
import com.bririra.mob.utils.BlockHolder;

public class ChannelProviderWrapper extends BlockHolder<IChannelProvider> implements IChannelProvider {

    public ChannelProviderWrapper() {
        prepareBlockInstance();
    }

    @Override
    public void getAllChannels(ChannelProviderListener callback) {
        // The default timeout is 4 * 4000 = 16000, in whatever unit saveAction uses.
        getAllChannels(callback, 4 * 4000);
    }

    public void getAllChannels(final ChannelProviderListener callback, long timeOut) {
        // A null listener returns immediately, so nothing is forwarded or queued.
        if (callback == null) {
            return;
        }

        // The field is read once into a local, so the null check and the call use the same
        // reference.
        IChannelProvider mBlockInstance = this.mBlockInstance;
        if (mBlockInstance != null) {
            mBlockInstance.getAllChannels(callback);
        } else {
            Runnable directRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the action runs rather than the earlier local, which
                    // was null.
                    ChannelProviderWrapper.this.mBlockInstance.getAllChannels(callback);
                }
            };
            Runnable delayAction = new Runnable() {
                @Override
                public void run() {
                    callback.onFinish(null);
                }
            };
            // When timeOut is zero or negative, null is passed as the overtime action; delayAction
            // is still passed as the third argument.
            Runnable overTimeAction = timeOut > 0 ? delayAction : null;
            saveAction("getAllChannels", directRunnable, delayAction, timeOut, overTimeAction, false);
        }
    }

    @Override
    protected IChannelProvider getBlockInstance() {
        // Returns null when there is no proxy or when the proxy's object does not implement
        // IChannelProvider.
        IBlock blockProxy = BlockManager.getInstance().getBlockProxy();
        if (blockProxy != null) {
            Object object = blockProxy.getBlockProxy("IChannelProvider", null);
            if (object != null && object instanceof IChannelProvider) {
                return (IChannelProvider) object;
            }
        }
        return null;
    }
}
