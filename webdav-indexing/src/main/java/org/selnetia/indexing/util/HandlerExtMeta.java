package org.selnetia.indexing.util;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the "name" attribute of every "meta" element.
 */
public class HandlerExtMeta
    extends DefaultHandler {

  /**
   * Holds the name attributes in document order. getLinkedList returns this same list, not a copy.
   */
  LinkedList names;

  {
    names = new LinkedList();
  }

  public HandlerExtMeta() {
  }

  /**
   * Start parsing
   * @throws SAXException
   */
  public void startDocument() throws SAXException {
    System.out.println("document parsing start:\n");
  }

  /**
   * End parsing
   * @throws SAXException
   */
  public void endDocument() throws SAXException {
    System.out.println("document parsing end\n");
  }

  public void startElement(String ns, String local,
                           String numeLocal, Attributes atts) throws SAXException {
    String name = null;
    // Matches the qualified name exactly, case included. A meta element without a name attribute
    // adds null.
    if(numeLocal.equals("meta")){
      name = atts.getValue("name");
      names.add(name);
    }
  }

  public void endElement(String ns, String local,
                         String nume) throws SAXException {
  }

  public LinkedList getLinkedList(){
    return names;
  }
}
