package com.dradalor.lutronhome.manager.strategy;

import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.ProcessorSystem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * "?SYSTEM,10" is answered "~SYSTEM,10,<date>,<time>", the DbExportDate and DbExportTime of the
 * processor's XML. The processor sends the same line unasked when its XML changes.
 */
public class QSInterimXmlUpdateStrategy implements InterimXmlUpdateStrategy {

	private static final String DB_TIMESTAMP_QUERY = "?SYSTEM,10";
	private static final Pattern TIMESTAMP_REPLY = Pattern.compile("~SYSTEM,10,([^,~\\r\\n]+),([^,~\\r\\n]+)");

	private String mTimestamp;
	private boolean mDone;
	private boolean mStatus;

	protected QSInterimXmlUpdateStrategy() {
	}

	public static QSInterimXmlUpdateStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The timestamp of the last timestamp line in the text, as "date,time", or null.
	 */
	static String findTimestamp(String text) {
		if (text == null) {
			return null;
		}
		String found = null;
		Matcher matcher = TIMESTAMP_REPLY.matcher(text);
		while (matcher.find()) {
			found = matcher.group(1).trim() + "," + matcher.group(2).trim();
		}
		return found;
	}

	@Override
	public void setTimestamp(String timestamp) {
		mTimestamp = timestamp;
		mDone = false;
		mStatus = false;
	}

	@Override
	public String getDBTimestampQuery() {
		return DB_TIMESTAMP_QUERY;
	}

	@Override
	public void checkForStatus(String buffer) {
		String found = findTimestamp(buffer);
		if (found != null) {
			mStatus = (mTimestamp == null) || !mTimestamp.equals(found);
			mDone = true;
		}
	}

	@Override
	public boolean done() {
		return mDone;
	}

	@Override
	public boolean status() {
		return mStatus;
	}

	@Override
	public String formatForTimestamp(String buffer) {
		return findTimestamp(buffer);
	}

	@Override
	public boolean updateDefaultSystemTimestamp(String buffer) {
		String found = findTimestamp(buffer);
		if (found == null) {
			return false;
		}
		try {
			ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();
			system.setExportDateAndTime(found);
			SystemManager.getInstance().updateSystem(system);
			return true;
		} catch (SystemNotLoadedException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static class SingletonHolder {
		private static final QSInterimXmlUpdateStrategy INSTANCE = new QSInterimXmlUpdateStrategy();
	}
}
