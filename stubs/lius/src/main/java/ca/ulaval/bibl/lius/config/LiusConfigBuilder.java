package ca.ulaval.bibl.lius.config;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ca.ulaval.bibl.lius.Exception.LiusException;

/**
 * Stand-in for LIUS (no registry serves it). Reads this project's plain config XML:
 * <pre>
 * &lt;liusConfig createIndex="auto" analyzer="class" mergeFactor="10" maxBufferedDocs="10" maxFieldLength="10000"&gt;
 *   &lt;namespace prefix="oai" uri="http://www.openarchives.org/OAI/2.0/"/&gt;
 *   &lt;field name="oai_identifier" xpath="/oai:record/oai:header/oai:identifier" type="Keyword"/&gt;
 * &lt;/liusConfig&gt;
 * </pre>
 * A field's type is Keyword, UnStored or Text (the default).
 */
public class LiusConfigBuilder {
	private static LiusConfigBuilder instance = new LiusConfigBuilder();

	public static LiusConfigBuilder getSingletonInstance() {
		return instance;
	}

	public LiusConfig getLiusConfig(String path) throws LiusException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
		} catch (Exception e) {
			throw new LiusException("can't read LIUS config " + path + " : " + e);
		}
		LiusConfig config = new LiusConfig();
		if (root.hasAttribute("createIndex")) config.createIndex = root.getAttribute("createIndex");
		if (root.hasAttribute("analyzer")) config.analyzer = root.getAttribute("analyzer");
		config.mergeFactor = intAttribute(root, "mergeFactor");
		config.maxBufferedDocs = intAttribute(root, "maxBufferedDocs");
		config.maxFieldLength = intAttribute(root, "maxFieldLength");

		NodeList list = root.getElementsByTagName("namespace");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			config.namespaces.put(e.getAttribute("prefix"), e.getAttribute("uri"));
		}
		list = root.getElementsByTagName("field");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			config.fields.add(new String[] {e.getAttribute("name"), e.getAttribute("xpath"), e.getAttribute("type")});
		}
		return config;
	}

	private static int intAttribute(Element e, String name) throws LiusException {
		if (!e.hasAttribute(name)) return -1;
		try {
			return Integer.parseInt(e.getAttribute(name));
		} catch (NumberFormatException nfe) {
			throw new LiusException("bad number for " + name + " : " + e.getAttribute(name));
		}
	}
}
