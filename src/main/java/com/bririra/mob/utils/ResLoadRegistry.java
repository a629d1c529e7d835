package com.bririra.mob.utils;

import com.bririra.mob.emp.ResLoadListener;
import com.bririra.mob.protocol.BlockManager;
import com.bririra.mob.protocol.IBlock;
import com.bririra.mob.protocol.InitializeListener;

import java.util.HashMap;
import java.util.Map;

public class ResLoadRegistry {

    /**
     * Keeps the one adapter made for each listener, so removeListener can unregister that same
     * adapter object.
     */
    private static Map<ResLoadListener, ResLoadListenerAdapter> listenerAdapters = new HashMap<>();


    public static void removeListener(ResLoadListener listener){

        ResLoadListenerAdapter adapter = listenerAdapters.get(listener);
        if (adapter != null){
            BlockManager.getInstance().removeInitializeListener(adapter);
            listenerAdapters.remove(listener);
        }
    }

    public static void addListener(ResLoadListener listener){
        // A listener already in the map is ignored, so it gets at most one adapter and one
        // registration.
        if (!listenerAdapters.keySet().contains(listener)){
            ResLoadListenerAdapter adapter = new ResLoadListenerAdapter(listener);
            listenerAdapters.put(listener, adapter);
            BlockManager.getInstance().addInitializeListener(adapter, true);
        }

    }

    private static class ResLoadListenerAdapter implements InitializeListener {

        ResLoadListener listener;

        ResLoadListenerAdapter(ResLoadListener listener){
            this.listener = listener;
        }

        @Override
        public void onInitSuccess(IBlock block) {
            // The block argument is dropped; the listener only learns that init succeeded.
            listener.onInitSuccess();
        }
    }
}
