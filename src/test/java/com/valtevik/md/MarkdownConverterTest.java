package com.valtevik.md;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Tests for the jobs of {@link MarkdownConverter}.
 */
public class MarkdownConverterTest {

  /**
   * Tables, strikethrough, task lists and soft breaks, with CRLF line endings.
   */
  @Test
  public void testHTMLFragment() {
    String html = MarkdownConverter.getHTMLFragment("|a|\r\n|---|\r\n|b|\r\n\r\n- [x] t\r\n\r\n~~x~~\r\ny\r\n");
    assertTrue(html, html.contains("<td>b</td>") && html.contains("task-list-item") && html.contains("<del>x</del><br />\ny</p>")
        && !html.contains("\r"));
  }

  /**
   * Backmapping data in the HTML only while the flag asks for it.
   */
  @Test
  public void testHTMLFragmentWithBackmapping() {
    String md = "# T\r\n\r\nhi\r\n";
    assertEquals("<h1 data-md-pos=\"2-3\">T</h1>\n<p data-md-pos=\"5-8\">hi</p>\n", MarkdownConverter.getHTMLFragment(md, true, "file:/a.md"));
    assertEquals("<h1>T</h1>\n<p>hi</p>\n", MarkdownConverter.getHTMLFragment(md));
    assertEquals(MarkdownConverter.getHTMLFragment(md), MarkdownConverter.getHTMLFragment(md, false, "file:/a.md"));
  }

  /**
   * The DITA and lightweight DITA topics, without and with backmapping data.
   * 
   * @throws Exception If the conversion fails.
   */
  @Test
  public void testDITATopics() throws Exception {
    assertXML("<title>My Title</title><body><p>Short.</p><p>More.</p></body>", MarkdownConverter.createMDToDITAXmlReader());
    assertXML("<p xtrf=\"file:/a.md\" xtrc=\"12-19\">Short.</p>", MarkdownConverter.createMDToDITAXmlReaderWithBackmapping("file:/a.md"));
    assertXML("</title><shortdesc>Short.</shortdesc><body><p>More.</p></body>", MarkdownConverter.createMDToLwDITAXmlReader());
    assertXML("<shortdesc xtrf=\"file:/a.md\" xtrc=\"12-19\">Short.</shortdesc><body",
        MarkdownConverter.createMDToLwDITAXmlReaderWithBackmapping("file:/a.md"));
  }

  /**
   * The trial conversions for backmapping run.
   */
  @Test
  public void testBackMappingEnabled() {
    assertTrue(MarkdownConverter.isHTMLBackMappingEnabled());
    assertTrue(MarkdownConverter.isDITABackMappingEnabled());
  }

  /**
   * The password is taken out of a system ID for the debug log.
   */
  @Test
  public void testFilterPasswords() {
    assertEquals("http://joe@host/a.md", URLUtil.filterPasswords("http://joe:secret@host/a.md"));
    assertEquals("file:/a/b.md", URLUtil.filterPasswords("file:/a/b.md"));
  }

  /**
   * Assert that the reader's XML for a topic holds the expected markup.
   * 
   * @param expected The expected markup.
   * @param reader The XML reader.
   * @throws Exception If the conversion fails.
   */
  private static void assertXML(String expected, XMLReader reader) throws Exception {
    StringWriter xml = new StringWriter();
    TransformerFactory.newInstance().newTransformer().transform(
        new SAXSource(reader, new InputSource(new StringReader("# My Title\n\nShort.\n\nMore.\n"))), new StreamResult(xml));
    assertTrue(xml.toString(), xml.toString().contains(expected));
  }
}
