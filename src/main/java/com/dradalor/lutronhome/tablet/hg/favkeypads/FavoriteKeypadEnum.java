package com.dradalor.lutronhome.tablet.hg.favkeypads;

/**
 * Where a keypad is shown outside the keypad screens; null means a keypad screen.
 */
public enum FavoriteKeypadEnum {
	/** The favorite keypad on the home glance tab, one column per page. */
	HOME_GLANCE_FAVORITE_KEYPAD,
	/** The keypads offered on the favorite keypad editing screen, one keypad per page. */
	HOME_GLANCE_FAVORITE_KEYPAD_EDITING_SCREEN
}
