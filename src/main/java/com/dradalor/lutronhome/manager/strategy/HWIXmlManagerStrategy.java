package com.dradalor.lutronhome.manager.strategy;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.handler.HWIFastParser;
import com.dradalor.lutronhome.model.ProcessorSystem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HomeWorks Illumination: the XML is fetched over FTP with the system's telnet user name and
 * password, and read with HWIFastParser.
 */
public class HWIXmlManagerStrategy implements XmlManagerStrategy {

	private HWIXmlManagerStrategy() { }

	private static class SingletonHolder {
		private static final HWIXmlManagerStrategy INSTANCE = new HWIXmlManagerStrategy();
	}

	public static HWIXmlManagerStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * ftp://user:password@address:port/system.xml, for the platform's own ftp URL handler.
	 */
	@Override
	public URL getXmlUrl(ProcessorSystem system) throws IOException {
		String userInfo = encode(system.getTelnetUsername()) + ":" + encode(system.getTelnetPassword());
		return new URL("ftp://" + userInfo + "@" + system.getUrl() + ":" + system.getXMLDownloadPort() + "/" + XML_FILE_NAME);
	}

	@Override
	public boolean parse(InputStream in) {
		try {
			new HWIFastParser().go(in);
			return true;
		} catch (Exception e) {
			// An empty numeric element fails with a NumberFormatException.
			DebugLog.getInstance().logException(e);
			return false;
		}
	}

	private static String encode(String text) throws IOException {
		return URLEncoder.encode(text == null ? "" : text, "UTF-8").replace("+", "%20");
	}
}
