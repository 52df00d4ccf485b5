/*
 * SAX handler that fills one AppInfo from the text of known child elements. Use a new parser for
 * each document, since the AppInfo is made only once.
 */
package com.telnovik.teacher.xml;

import com.telnovik.teacher.bean.AppInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 版本信息解析: &lt;app&gt;&lt;version/&gt;&lt;need/&gt;&lt;remark/&gt;&lt;apkurl/&gt;&lt;/app&gt;.
 */
public class AppParser extends DefaultHandler {

	private AppInfo appInfo = new AppInfo();
	private StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Cleared at each start while characters may arrive in several chunks, so text holds only
		// the latest element's content.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		// Matched on qName, so a prefixed name such as a:version is ignored, as are unknown
		// elements; a repeated element keeps its last value.
		if ("version".equals(qName)) {
			appInfo.setVersion(value);
		} else if ("need".equals(qName)) {
			appInfo.setNeed(value);
		} else if ("remark".equals(qName)) {
			appInfo.setRemark(value);
		} else if ("apkurl".equals(qName)) {
			appInfo.setApkurl(value);
		}
	}

	/**
	 * Never null; the fields stay null when nothing was parsed.
	 */
	public AppInfo getAppInfo() {
		return appInfo;
	}
}
