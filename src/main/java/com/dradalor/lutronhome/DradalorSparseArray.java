package com.dradalor.lutronhome;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A SparseArray with the map-like lookups the app uses. Keys and values come in ascending key
 * order.
 */
public class DradalorSparseArray<E> extends SparseArray<E> {

	public boolean containsKey(int key) {
		return indexOfKey(key) >= 0;
	}

	/**
	 * @return a copy of the values, in ascending key order
	 */
	public Collection<E> values() {
		ArrayList<E> values = new ArrayList<E>(size());
		for (int i = 0; i < size(); i++) {
			values.add(valueAt(i));
		}
		return values;
	}

	/**
	 * @return a copy of the keys, in ascending order
	 */
	public Set<Integer> keySet() {
		Set<Integer> keys = new LinkedHashSet<Integer>();
		for (int i = 0; i < size(); i++) {
			keys.add(keyAt(i));
		}
		return keys;
	}
}
