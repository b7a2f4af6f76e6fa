package com.dradalor.lutronhome.common;

import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Project;

/**
 * Keeps the area shown as "whole home" on the tablet: the project's root area.
 */
public class WholeHomeHelper {
	private Area mWholeHomeArea;

	private WholeHomeHelper() {
	}

	private static class SingletonHolder {
		private static final WholeHomeHelper INSTANCE = new WholeHomeHelper();
	}

	public static WholeHomeHelper getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * @return the whole home area, looked up once per loaded project
	 */
	public synchronized Area getWholeHomeArea() throws SystemNotLoadedException {
		if (mWholeHomeArea == null) {
			mWholeHomeArea = Project.getInstance().getRootArea();
		}
		return mWholeHomeArea;
	}

	/**
	 * Forgets the area, e.g. when the project is torn down.
	 */
	public synchronized void resetWholeHomeArea() {
		mWholeHomeArea = null;
	}
}
