package com.dradalor.lutronhome.common;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A synchronized set that holds its elements weakly, so listeners that are never removed do not
 * leak. Iteration runs over a snapshot, so listeners may add or remove themselves while they are
 * being called.
 */
public class DradalorWeakSet<E> extends AbstractSet<E> {
	private final Map<E, Boolean> mMap = new WeakHashMap<E, Boolean>();

	@Override
	public synchronized boolean add(E e) {
		return mMap.put(e, Boolean.TRUE) == null;
	}

	@Override
	public synchronized boolean remove(Object o) {
		return mMap.remove(o) != null;
	}

	@Override
	public synchronized boolean contains(Object o) {
		return mMap.containsKey(o);
	}

	@Override
	public synchronized void clear() {
		mMap.clear();
	}

	@Override
	public synchronized int size() {
		return mMap.size();
	}

	@Override
	public synchronized Iterator<E> iterator() {
		return Collections.unmodifiableList(new ArrayList<E>(mMap.keySet())).iterator();
	}
}
