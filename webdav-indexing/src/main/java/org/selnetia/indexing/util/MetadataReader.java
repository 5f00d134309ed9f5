/*
 * Command-line check that parses a fixed XML file, resolved against the working directory, with
 * HandlerExtMeta and prints each collected meta name on its own line. Parse, I/O and configuration
 * errors are caught and printed as messages rather than rethrown.
 */
package org.selnetia.indexing.util;

import java.io.IOException;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class MetadataReader {

  public MetadataReader() {
  }

  public static void main(String[] args) {
    SAXParserFactory factory =
        SAXParserFactory.newInstance();
    HandlerExtMeta handler = new HandlerExtMeta();

    try {
      // do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // The parser is built after both features are set, so it carries them. A factory that
      // rejects a feature throws from setFeature, and the catch blocks below handle it.
      SAXParser parser = factory.newSAXParser();
      parser.parse("./Auxiliar/metadate.xml", handler);
      LinkedList list = handler.getLinkedList();
      // The raw list holds Objects, so each entry is cast to String. A meta element without a name
      // prints as null.
      Object[] obj = list.toArray();
      String[] str = new String[obj.length];
      for (int i = 0; i < obj.length; i++) {
        str[i] = (String) obj[i];
      }
      for (int i = 0; i < str.length; i++) {
        System.out.println(str[i]);
      }
    }
    catch (SAXException se) {
      System.out.println("SAXException:\n" +
                         se.getMessage());
    }
    catch (IOException ioe) {
      System.out.println("IOException:\n" +
                         ioe.getMessage());
    }
    catch (ParserConfigurationException pce) {
      System.out.println("ParserConfigurationException:\n" +
                         pce.getMessage());
    }
  }
}
