/*
 * Parses an XML string with SAX, sending events to a handler supplied by the caller, through one
 * lazily created shared instance guarded by a double-checked lock.
 */
package com.telnovik.teacher.xml;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLParser {
	private static String TAG = XMLParser.class.getSimpleName();
	public static XMLParser instance;
	
	// --------单例模式---------------
	private XMLParser() {

	}

	public static XMLParser getInstance() {

		if (instance == null) {
			synchronized (XMLParser.class) {
				if (instance == null) {
					instance = new XMLParser();
				}
			}
		}
		return instance;
	}

	/**
	 * object must implement ContentHandler; otherwise the cast throws, and that error, like any
	 * parse error, is only printed. Results exist only as state inside the handler.
	 */
	public void Parser(Object object, String xml) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			// Do not resolve external entities
			try {
				// If the reader rejects either feature, the SAXException is ignored and parsing
				// goes on with default settings.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			xmlReader.setContentHandler((ContentHandler) object);
			xmlReader.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
