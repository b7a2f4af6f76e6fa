/*
 * A singleton holding one area, which FavoriteKeypadEditingScreen sets before it refreshes its
 * detail fragment; it is null until first set.
 */
package com.dradalor.lutronhome.tablet.hg.favkeypads;

import com.dradalor.lutronhome.model.Area;

/**
 * Holds the area whose keypads the favorite keypad editing screen shows.
 */
public class FavoriteKeypadHelper {
	private Area mCurrentArea;

	private FavoriteKeypadHelper() {
	}

	/**
	 * The instance is created when getInstance first loads this holder class.
	 */
	private static class SingletonHolder {
		private static final FavoriteKeypadHelper INSTANCE = new FavoriteKeypadHelper();
	}

	public static FavoriteKeypadHelper getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public Area getCurrentArea() {
		return mCurrentArea;
	}

	public void setCurrentArea(Area area) {
		mCurrentArea = area;
	}
}
