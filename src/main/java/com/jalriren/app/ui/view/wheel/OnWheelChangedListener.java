package com.jalriren.app.ui.view.wheel;

/**
 * Listener of a {@link WheelView}: each caller overrides the events it needs.
 */
public interface OnWheelChangedListener {

	/** The current item of the wheel changed. */
	default void onChanged(WheelView wheel) {
	}

	/** The current item changes while the wheel is being dragged. */
	default void onChanging(WheelView wheel) {
	}

	/** The user started to drag the wheel. */
	default void onScrollingStarted(WheelView wheel) {
	}

	/** The user let the wheel go. */
	default void onScrollingFinished(WheelView wheel) {
	}
}
