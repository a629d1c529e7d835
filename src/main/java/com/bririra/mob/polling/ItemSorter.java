/*
 * Sorts weighted items in place, heaviest first; PollConfigResolver relies on this so its weight-2
 * stored value beats the weight-1 local one.
 */
package com.bririra.mob.polling;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemSorter {

	public void sortDescending(List<WeightedItem> items) {
		if (items == null || items.isEmpty()) {
			return;
		}
		// Collections.sort is stable, so items with equal weights keep their input order.
		Collections.sort(items, new Comparator<WeightedItem>() {
			public int compare(WeightedItem o1, WeightedItem o2) {
				return o2.weight - o1.weight;
			}
		});
	}

	public static class WeightedItem {
		public Object value;
		public int weight;

		public WeightedItem(Object object, int weight) {
			value = object;
			this.weight = weight;
		}
	}

}
