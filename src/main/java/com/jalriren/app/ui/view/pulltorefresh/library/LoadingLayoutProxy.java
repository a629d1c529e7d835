package com.jalriren.app.ui.view.pulltorefresh.library;

import com.jalriren.app.ui.view.pulltorefresh.library.internal.LoadingLayout;

import java.util.HashSet;

/**
 * Passes label changes on to every loading layout that was added.
 */
public class LoadingLayoutProxy {

    private final HashSet<LoadingLayout> layouts = new HashSet<>();

    LoadingLayoutProxy() {
    }

    public void addLoadingLayout(LoadingLayout layout) {
        if (layout != null) {
            layouts.add(layout);
        }
    }

    public void setLastUpdatedLabel(CharSequence label) {
        for (LoadingLayout layout : layouts) {
            layout.setLastUpdatedLabel(label);
        }
    }
}
