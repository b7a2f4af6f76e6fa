package com.dradalor.lutronhome.manager.strategy;

import com.dradalor.lutronhome.model.ProcessorSystem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * How one family of processors serves its system XML and how that XML is parsed. XMLManager gets
 * the implementation for the default system from StrategyStore (XML_MANAGER).
 */
public interface XmlManagerStrategy {

	/** The file name of the system XML on the processor. */
	String XML_FILE_NAME = "system.xml";

	/**
	 * The address of the system's XML, built from its saved address and XML download port.
	 */
	URL getXmlUrl(ProcessorSystem system) throws IOException;

	/**
	 * Fills Project.getInstance() from the XML. Returns false if the document could not be parsed.
	 */
	boolean parse(InputStream in);
}
