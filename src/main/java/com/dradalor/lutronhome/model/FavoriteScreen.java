package com.dradalor.lutronhome.model;

/**
 * Holds no state beyond what DradalorDomainObject provides.
 */
public class FavoriteScreen extends DradalorDomainObject {

	public FavoriteScreen(DradalorDomainObject parent,
			DradalorObjectType objectType, String name) {
		super(parent, objectType, name);
	}
}
