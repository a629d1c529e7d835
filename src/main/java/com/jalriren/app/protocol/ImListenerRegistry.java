/*
 * Static, process-wide list of IM listeners. The list is re-sorted by ReceiveOrderComparator each
 * time a new listener is added.
 */
package com.jalriren.app.protocol;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

public class ImListenerRegistry {
  private static ArrayList<NetworkListener> listeners = new ArrayList<>();

  public static ArrayList<NetworkListener> getListeners() {
    // Returns the live list, so callers see later additions and removals.
    return listeners;
  }

  /**
   * Removes every listener of the same runtime class, not just this instance; i-- re-checks the
   * element that shifts into the freed slot.
   */
  public static void removeListener(NetworkListener networkListener) {
    for (int i = 0; i < listeners.size(); i++) {

      if (networkListener.getClass() == listeners.get(i).getClass()) {
        listeners.remove(i--);
      }
    }

  }

  public static void addListener(NetworkListener networkListener,
                                 Context context) {
    if (!listeners.contains(networkListener)) {
      listeners.add(networkListener);
      Collections.sort(listeners, new ReceiveOrderComparator(context));
    }
  }

}
