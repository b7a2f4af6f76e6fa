package com.dradalor.lutronhome.manager;

import android.content.Context;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.communication.remoteaccess.BridgeEncryptionStrategy;
import com.dradalor.lutronhome.listener.XMLMonitoringNoticeReceiver;
import com.dradalor.lutronhome.manager.strategy.XmlManagerStrategy;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhomeplus.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * Gets the default system's XML and parses it into the Project. The file is downloaded from the
 * processor (HTTP, or FTP for HWI, as the system's XmlManagerStrategy says), or over a remote
 * access bridge, and kept in the app's files dir under ProcessorSystem.getFileName(). Demo systems
 * read their XML from the raw resources.
 */
public class XMLManager {

	/**
	 * Told the name of the file being downloaded.
	 */
	public interface XmlProgress {
		void update(String filename);
	}

	private static final String XML_MONITORING_COMMAND = "#MONITORING,10,1";
	/** Ends the XML sent over the bridge for "?SYSTEM,12"; the line break before it is not XML. */
	private static final String BRIDGE_XML_END = "~SYSTEM,12,END";
	private static final String BAD_FILE_PREFIX = "bad";
	private static final int TIMEOUT = 20000; // in ms

	/**
	 * Kept here because TelnetManager holds its receivers weakly. A notice of a timestamp other
	 * than the saved one is kept as a postponed update, so the screens offer the resync.
	 */
	private static final XMLMonitoringNoticeReceiver sMonitoringReceiver = new XMLMonitoringNoticeReceiver() {
		@Override
		public void xmlUpdateNoticeReceived(String timestamp) {
			ProcessorSystem system = getDefaultSystem();
			if (system != null && timestamp != null && !timestamp.equals(system.getExportDateAndTime())) {
				DebugLog.getInstance().debugLog("XMLManager XML update notice " + timestamp);
				TelnetReconnectHelper.setXMLUpdatePostponedDate(timestamp);
				TelnetReconnectHelper.setXMLUpdatePostponed();
			}
		}
	};

	private final Context mContext;
	private final ProcessorSystem mSystem;

	public XMLManager(Context context) {
		mContext = context;
		mSystem = getDefaultSystem();
	}

	/**
	 * True when the saved file is missing, or when the processor reports a timestamp other than the
	 * one saved with the system. Blocks while the processor is asked. Never true for a demo.
	 */
	public boolean getNeedToDownloadNewXMLFile() {
		if (mSystem == null || isDemo()) {
			return false;
		}
		if (!getXmlFile().exists()) {
			return true;
		}
		String timestamp = TelnetManager.getInstance().getSystemXMLTimestamp();
		return timestamp != null && !timestamp.equals(mSystem.getExportDateAndTime());
	}

	/**
	 * Downloads the XML into the files dir. Blocks. A failed download leaves no file, so the next
	 * attempt downloads again. A demo has nothing to download.
	 */
	public boolean downloadXMLFile(XmlProgress progress) {
		if (mSystem == null) {
			return false;
		}
		if (isDemo()) {
			return true;
		}
		progress.update(mSystem.getFileName());
		File file = getXmlFile();
		boolean downloaded = false;
		try {
			if (RemoteAccessManager.getInstance().getRemoteAccessBridgeConnected()) {
				downloaded = downloadOverBridge(file);
			} else {
				URLConnection connection = getStrategy().getXmlUrl(mSystem).openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				InputStream in = connection.getInputStream();
				try {
					copy(in, file);
				} finally {
					in.close();
				}
				downloaded = true;
			}
		} catch (IOException e) {
			DebugLog.getInstance().logException(e);
		}
		if (!downloaded) {
			file.delete();
		}
		return downloaded;
	}

	/**
	 * Fills Project.getInstance() from the saved file, or from the raw resource for a demo. A file
	 * that fails to parse is kept as "bad" + its name for the support file, and the project is
	 * reset.
	 */
	public boolean parseXML() {
		if (mSystem == null) {
			return false;
		}
		LevelEditingManager.getInstance().clearLevelEditingMap();
		boolean parsed = false;
		InputStream in = null;
		try {
			in = isDemo() ? mContext.getResources().openRawResource(getDemoResource()) : new FileInputStream(getXmlFile());
			parsed = getStrategy().parse(new BufferedInputStream(in));
		} catch (IOException e) {
			DebugLog.getInstance().logException(e);
		} finally {
			close(in);
		}
		if (!parsed) {
			Project.getInstance().resetProject();
			if (!isDemo()) {
				File bad = new File(mContext.getFilesDir(), BAD_FILE_PREFIX + mSystem.getFileName());
				bad.delete();
				getXmlFile().renameTo(bad);
			}
		}
		return parsed;
	}

	/**
	 * Asks the processor whether its XML timestamp differs from the one saved with the default
	 * system. Blocks; false for a demo or when no system is loaded.
	 */
	public static boolean isInterimXMLUpdateRequired() {
		ProcessorSystem system = getDefaultSystem();
		if (system == null || GUIManager.getInstance().isDemoMode()) {
			return false;
		}
		String saved = system.getExportDateAndTime();
		return TelnetManager.getInstance().isInterimXmlUpdateReq(saved != null ? saved : "");
	}

	/**
	 * Registers for the processor's XML update notices and asks it to send them. Does not block.
	 */
	public static void enableXMLMonitoring() {
		if (GUIManager.getInstance().isDemoMode()) {
			return;
		}
		TelnetManager.getInstance().addXMLMonitoringReceiver(sMonitoringReceiver);
		TelnetManager.getInstance().sendCommands(XML_MONITORING_COMMAND);
	}

	/**
	 * Reads the encrypted XML that the bridge sends for "?SYSTEM,12" up to its end line, then
	 * gives the stream back to the telnet client.
	 */
	private boolean downloadOverBridge(File file) throws IOException {
		InputStream in = TelnetManager.getInstance().getXmlOverBridge();
		StringBuilder xml = new StringBuilder();
		int end = -1;
		try {
			byte[] buffer = new byte[4096];
			int count;
			while (end < 0 && (count = in.read(buffer)) != -1) {
				int from = Math.max(0, xml.length() - BRIDGE_XML_END.length());
				xml.append(BridgeEncryptionStrategy.getInstance().decryptXml(Arrays.copyOf(buffer, count)));
				end = xml.indexOf(BRIDGE_XML_END, from);
			}
		} finally {
			TelnetManager.getInstance().finishedGettingXml();
		}
		if (end < 0) {
			return false;
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(xml.substring(0, end).trim().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return true;
	}

	private void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
		}
	}

	private File getXmlFile() {
		return new File(mContext.getFilesDir(), mSystem.getFileName());
	}

	private boolean isDemo() {
		return SystemManager.getInstance().isDemoSystem(mSystem);
	}

	private int getDemoResource() {
		if (SystemManager.getInstance().isHWIDemo(mSystem)) {
			return R.raw.hwi_demo;
		}
		return SystemManager.getInstance().isHomeWorksDemo(mSystem) ? R.raw.hwqs_demo : R.raw.ra2_demo;
	}

	private static XmlManagerStrategy getStrategy() {
		return (XmlManagerStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.XML_MANAGER);
	}

	private static ProcessorSystem getDefaultSystem() {
		try {
			return SystemManager.getInstance().getDefaultSystem();
		} catch (SystemNotLoadedException e) {
			return null;
		}
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
