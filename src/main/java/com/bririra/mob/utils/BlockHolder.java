package com.bririra.mob.utils;

import android.os.Handler;
import android.os.Looper;

import com.bririra.mob.protocol.BlockManager;
import com.bririra.mob.protocol.IBlock;
import com.bririra.mob.protocol.IBlockManager;
import com.bririra.mob.protocol.InitializeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the facades over a news block object: asks the block for it now, or once the block has
 * loaded, and queues the calls made before that. Queued calls, failures and timeouts run on the
 * main thread.
 */
public abstract class BlockHolder<T> {

    protected volatile T mBlockInstance;
    private final ActionQueue mActions = new ActionQueue();
    private InitializeListener mInitListener;

    protected abstract T getBlockInstance();

    /** The manager whose block offers the instance: the news block's. */
    protected IBlockManager getBlockManager() {
        return BlockManager.getInstance();
    }

    protected void prepareBlockInstance() {
        T instance = getBlockInstance();
        if (instance != null) {
            onNewBlockInstance(instance);
            return;
        }
        mInitListener = new InitializeListener() {
            @Override
            public void onInitSuccess(IBlock block) {
                ActionQueue.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mBlockInstance != null || mInitListener == null) {
                            return;
                        }
                        T instance = getBlockInstance();
                        if (instance != null) {
                            onNewBlockInstance(instance);
                        } else {
                            mActions.fail();
                        }
                    }
                });
            }
        };
        getBlockManager().addInitializeListener(mInitListener, true);
    }

    protected void onNewBlockInstance(T instance) {
        mBlockInstance = instance;
        removeInitListener();
        mActions.runAll();
    }

    protected void saveAction(String key, Runnable action, boolean replace) {
        mActions.add(key, action, null, 0, null, replace);
    }

    /**
     * failAction runs when the block has loaded but offers no instance; timeoutAction when none came
     * within timeoutMs.
     */
    protected void saveAction(String key, Runnable action, Runnable failAction, long timeoutMs,
                              Runnable timeoutAction, boolean replace) {
        mActions.add(key, action, failAction, timeoutMs, timeoutAction, replace);
    }

    protected void cancel() {
        removeInitListener();
        mActions.clear();
    }

    private void removeInitListener() {
        if (mInitListener != null) {
            getBlockManager().removeInitializeListener(mInitListener);
            mInitListener = null;
        }
    }

    /**
     * Calls waiting for a block instance. With replace, a new call drops a waiting one of the same
     * key.
     */
    public static class ActionQueue {
        public static final Handler MAIN = new Handler(Looper.getMainLooper());

        private final List<Pending> pending = new ArrayList<>();

        private class Pending implements Runnable {
            final String key;
            final Runnable action;
            final Runnable failAction;
            final Runnable timeoutAction;

            Pending(String key, Runnable action, Runnable failAction, Runnable timeoutAction) {
                this.key = key;
                this.action = action;
                this.failAction = failAction;
                this.timeoutAction = timeoutAction;
            }

            @Override
            public void run() {
                if (remove(this) && timeoutAction != null) {
                    timeoutAction.run();
                }
            }
        }

        public synchronized void add(String key, Runnable action, Runnable failAction, long timeoutMs,
                                     Runnable timeoutAction, boolean replace) {
            if (replace) {
                for (Pending p : new ArrayList<>(pending)) {
                    if (p.key.equals(key)) {
                        remove(p);
                    }
                }
            }
            Pending p = new Pending(key, action, failAction, timeoutAction);
            pending.add(p);
            if (timeoutMs > 0 && timeoutAction != null) {
                MAIN.postDelayed(p, timeoutMs);
            }
        }

        private synchronized boolean remove(Pending p) {
            MAIN.removeCallbacks(p);
            return pending.remove(p);
        }

        private synchronized List<Pending> takeAll() {
            List<Pending> all = new ArrayList<>(pending);
            for (Pending p : all) {
                remove(p);
            }
            return all;
        }

        public void runAll() {
            for (Pending p : takeAll()) {
                p.action.run();
            }
        }

        public void fail() {
            for (Pending p : takeAll()) {
                if (p.failAction != null) {
                    p.failAction.run();
                }
            }
        }

        public void clear() {
            takeAll();
        }
    }
}
