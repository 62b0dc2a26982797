package com.valtevik.md;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utilities for XML readers.
 */
public final class XMLUtilities {

  /**
   * Constructor, hidden since this class has only static methods.
   */
  private XMLUtilities() {
    // Nothing
  }

  /**
   * Read the content through to its end with the reader.
   * 
   * @param content The content to read.
   * @param reader The XML reader.
   * @throws IOException If the content can't be read.
   * @throws SAXException If the reader fails.
   */
  public static void checkReader(String content, XMLReader reader) throws IOException, SAXException {
    reader.setContentHandler(new DefaultHandler());
    reader.parse(new InputSource(new StringReader(content)));
  }
}
