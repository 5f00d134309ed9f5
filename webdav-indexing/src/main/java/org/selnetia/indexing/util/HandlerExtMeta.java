/*
 * SAX handler that records, in document order, the name attribute of every element whose qualified
 * name is meta, and logs the start and end of parsing to standard output. Callers read the
 * collected list through getLinkedList once parsing ends.
 */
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

  LinkedList names = new LinkedList();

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
                           String qName, Attributes atts) throws SAXException {
    if(qName.equals("meta")){
      // getValue returns null when the attribute is absent, so the list can hold null entries.
      names.add(atts.getValue("name"));
    }
  }

  public void endElement(String ns, String local,
                         String qName) throws SAXException {
  }

  public LinkedList getLinkedList(){
    return names;
  }
}
