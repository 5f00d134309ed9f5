package ca.ulaval.bibl.lius.index;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ca.ulaval.bibl.lius.Exception.LiusException;
import ca.ulaval.bibl.lius.config.LiusConfig;
import ca.ulaval.bibl.lius.config.LiusConfigBuilder;

/**
 * Stand-in for LIUS (no registry serves it): indexes an XML file. Each field of the config is
 * added once for every node its XPath matches, with the node's text.
 */
public class XmlFileIndexer extends Indexer {

	public Document createLuceneDocument(String filePath, String configFile) throws LiusException {
		return createLuceneDocument(new InputSource(new File(filePath).toURI().toString()), configFile);
	}

	protected Document createLuceneDocument(InputSource xml, String configFile) throws LiusException {
		LiusConfig config = LiusConfigBuilder.getSingletonInstance().getLiusConfig(configFile);
		Document doc = new Document();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			org.w3c.dom.Document dom = factory.newDocumentBuilder().parse(xml);
			XPath xpath = XPathFactory.newInstance().newXPath();
			xpath.setNamespaceContext(new Namespaces(config.getNamespaces()));
			for (Iterator it = config.getFields().iterator(); it.hasNext();) {
				String[] field = (String[]) it.next();
				NodeList nodes = (NodeList) xpath.evaluate(field[1], dom, XPathConstants.NODESET);
				for (int i = 0; i < nodes.getLength(); i++) {
					String text = nodes.item(i).getTextContent().trim();
					if ("Keyword".equals(field[2])) doc.add(Field.Keyword(field[0], text));
					else if ("UnStored".equals(field[2])) doc.add(Field.UnStored(field[0], text));
					else doc.add(Field.Text(field[0], text));
				}
			}
		} catch (Exception e) {
			throw new LiusException("can't index XML : " + e);
		}
		return doc;
	}

	/** The config's prefixes, for XPath. */
	private static class Namespaces implements NamespaceContext {
		private HashMap map;

		Namespaces(HashMap map) {
			this.map = map;
		}

		public String getNamespaceURI(String prefix) {
			String uri = (String) map.get(prefix);
			return uri == null ? XMLConstants.NULL_NS_URI : uri;
		}

		public String getPrefix(String uri) {
			return null;
		}

		public Iterator getPrefixes(String uri) {
			return null;
		}
	}
}
