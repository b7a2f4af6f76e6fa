package com.dradalor.lutronhome.manager.strategy;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.handler.XMLParser1;
import com.dradalor.lutronhome.model.ProcessorSystem;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

/**
 * RadioRA 2, HomeWorks QS and CCT: the XML is served over HTTP and read with the SAX handler
 * XMLParser1, which matches element names on the local name, so the parser is namespace aware.
 */
public class QSXmlManagerStrategy implements XmlManagerStrategy {

	private QSXmlManagerStrategy() { }

	private static class SingletonHolder {
		private static final QSXmlManagerStrategy INSTANCE = new QSXmlManagerStrategy();
	}

	public static QSXmlManagerStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * http://address:port/system.xml
	 */
	@Override
	public URL getXmlUrl(ProcessorSystem system) throws MalformedURLException {
		return new URL("http", system.getUrl(), system.getXMLDownloadPort(), "/" + XML_FILE_NAME);
	}

	@Override
	public boolean parse(InputStream in) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(in, new XMLParser1());
			return true;
		} catch (Exception e) {
			// A broken document may also fail inside the handler with a runtime exception.
			DebugLog.getInstance().logException(e);
			return false;
		}
	}
}
