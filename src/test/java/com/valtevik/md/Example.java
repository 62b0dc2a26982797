package com.valtevik.md;

import java.io.File;
import java.nio.file.Files;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Prints a Markdown file's HTML fragment, DITA topic and lightweight DITA topic with backmapping
 * data, then whether backmapping can be enabled.
 */
public final class Example {

  /**
   * Constructor, hidden since this class has only static methods.
   */
  private Example() {
    // Nothing
  }

  /**
   * @param args The path of the Markdown file.
   * @throws Exception If the file can't be read or converted.
   */
  public static void main(String[] args) throws Exception {
    File file = new File(args[0]);
    String systemID = file.toURI().toString();
    System.out.println(MarkdownConverter.getHTMLFragment(new String(Files.readAllBytes(file.toPath()), "UTF-8"), true, systemID));
    for (XMLReader reader : new XMLReader[] {MarkdownConverter.createMDToDITAXmlReaderWithBackmapping(systemID),
        MarkdownConverter.createMDToLwDITAXmlReaderWithBackmapping(systemID)}) {
      TransformerFactory.newInstance().newTransformer().transform(new SAXSource(reader, new InputSource(systemID)), new StreamResult(System.out));
      System.out.println();
    }
    System.out.println(MarkdownConverter.isHTMLBackMappingEnabled());
    System.out.println(MarkdownConverter.isDITABackMappingEnabled());
  }
}
