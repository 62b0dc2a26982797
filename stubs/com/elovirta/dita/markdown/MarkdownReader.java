// Stand-in for the LwDITA library's MarkdownReader, which no registry here serves.
package com.elovirta.dita.markdown;

import com.vladsch.flexmark.ast.*;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.ast.Node;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

public class MarkdownReader extends XMLFilterImpl {

  boolean shortdesc;

  private String systemID;

  public void enableBackmappingData(String systemID) {
    this.systemID = systemID;
  }

  @Override
  public void parse(InputSource input) throws IOException, SAXException {
    Reader reader = input.getCharacterStream();
    if (reader == null) {
      reader = new InputStreamReader(input.getByteStream() != null ? input.getByteStream()
          : new URL(input.getSystemId()).openStream(), StandardCharsets.UTF_8);
    }
    Node document = Parser.builder().build().parseReader(reader);
    Node node = document.getFirstChild();
    String title = node instanceof Heading ? ((Heading) node).getText().toString() : "";
    getContentHandler().startDocument();
    start("topic", document, "id", title.toLowerCase().replaceAll("\\W+", "-"));
    if (node instanceof Heading) {
      element("title", node);
      node = node.getNext();
    }
    if (shortdesc && node instanceof Paragraph) {
      element("shortdesc", node);
      node = node.getNext();
    }
    start("body", document, null, null);
    boolean section = false;
    for (; node != null; node = node.getNext()) {
      if (node instanceof Heading) {
        start("section", node, null, null);
        element("title", node);
        section = true;
      } else {
        write(node);
      }
      if (section && (node.getNext() == null || node.getNext() instanceof Heading)) {
        end("section");
      }
    }
    end("body");
    end("topic");
    getContentHandler().endDocument();
  }

  private void write(Node node) throws SAXException {
    String href = node instanceof MailLink ? "mailto:" + ((MailLink) node).getText()
        : node instanceof LinkNodeBase ? ((LinkNodeBase) node).getUrl().toString() : null;
    String name = node instanceof Paragraph ? "p" : node instanceof BulletList ? "ul"
        : node instanceof OrderedList ? "ol" : node instanceof ListItem ? "li" : node instanceof BlockQuote ? "lq"
        : node instanceof FencedCodeBlock || node instanceof IndentedCodeBlock ? "codeblock"
        : node instanceof Emphasis ? "i" : node instanceof StrongEmphasis ? "b" : node instanceof Code ? "codeph"
        : node instanceof Image ? "image" : href != null ? "xref" : null;
    if (name != null) {
      start(name, node, "href", href);
    }
    if (node instanceof DelimitedLinkNode) {
      text(((DelimitedLinkNode) node).getText());
    } else if (node instanceof IndentedCodeBlock || name == null && !node.hasChildren()) {
      text(node.getChars());
    } else if (!(node instanceof Image)) {
      writeChildren(node);
    }
    if (name != null) {
      end(name);
    }
  }

  private void element(String name, Node node) throws SAXException {
    start(name, node, null, null);
    writeChildren(node);
    end(name);
  }

  private void writeChildren(Node node) throws SAXException {
    for (Node child = node.getFirstChild(); child != null; child = child.getNext()) {
      write(child);
    }
  }

  private void start(String name, Node node, String attribute, String value) throws SAXException {
    AttributesImpl atts = new AttributesImpl();
    if (value != null) {
      atts.addAttribute("", attribute, attribute, "CDATA", value);
    }
    if (systemID != null) {
      atts.addAttribute("", "xtrf", "xtrf", "CDATA", systemID);
      atts.addAttribute("", "xtrc", "xtrc", "CDATA", node.getStartOffset() + "-" + node.getEndOffset());
    }
    getContentHandler().startElement("", name, name, atts);
  }

  private void end(String name) throws SAXException {
    getContentHandler().endElement("", name, name);
  }

  private void text(CharSequence text) throws SAXException {
    getContentHandler().characters(text.toString().toCharArray(), 0, text.length());
  }
}
