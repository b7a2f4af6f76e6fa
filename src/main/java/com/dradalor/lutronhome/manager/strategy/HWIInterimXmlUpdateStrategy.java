package com.dradalor.lutronhome.manager.strategy;

/**
 * HWI processors answer the timestamp query like QS ones, with the ExportDate and ExportTime of
 * their XML.
 */
public class HWIInterimXmlUpdateStrategy extends QSInterimXmlUpdateStrategy {

	private HWIInterimXmlUpdateStrategy() {
	}

	public static HWIInterimXmlUpdateStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final HWIInterimXmlUpdateStrategy INSTANCE = new HWIInterimXmlUpdateStrategy();
	}
}
