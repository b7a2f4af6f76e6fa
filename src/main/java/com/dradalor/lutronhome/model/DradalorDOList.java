package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.GUIGlobalSettings;

import java.util.ArrayList;

/**
 * A list of domain objects that keeps them sorted as they are added: by sort order, unless the
 * alphabetical-sort setting is on (GUIGlobalSettings.useSortOrder), then by name ignoring case. An
 * item equal to existing ones goes after them. addAll appends without sorting.
 */
public class DradalorDOList<T extends DradalorDomainObject> extends ArrayList<T> {

	@Override
	public boolean add(T item) {
		int i = 0;
		while (i < size() && compare(get(i), item) <= 0) {
			i++;
		}
		super.add(i, item);
		return true;
	}

	private static int compare(DradalorDomainObject a, DradalorDomainObject b) {
		if (GUIGlobalSettings.useSortOrder() && a.getSortOrder() != b.getSortOrder()) {
			return a.getSortOrder() < b.getSortOrder() ? -1 : 1;
		}
		String n1 = a.getName() == null ? "" : a.getName();
		String n2 = b.getName() == null ? "" : b.getName();
		return n1.compareToIgnoreCase(n2);
	}
}
