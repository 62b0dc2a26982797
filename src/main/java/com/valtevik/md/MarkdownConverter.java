package com.valtevik.md;

import com.elovirta.dita.markdown.MDitaReader;
import com.elovirta.dita.markdown.MarkdownReader;
import com.valtevik.md.backmapping.ConversionContextProvider;
import com.vladsch.flexmark.ext.gfm.strikethrough.StrikethroughExtension;
import com.vladsch.flexmark.ext.gfm.tasklist.TaskListExtension;
import com.vladsch.flexmark.ext.tables.TablesExtension;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.ast.Node;
import com.vladsch.flexmark.util.builder.Extension;
import com.vladsch.flexmark.util.data.MutableDataSet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.XMLReader;

/**
 * Converter from MD to HTML/DITA
 */
public final class MarkdownConverter {

  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LogManager.getLogger(MarkdownConverter.class.getName());
  /**
   * Markdown code that should be validated. If the validation is successful
   * then the optional processing steps can be performed.
   */
  private static final String MD_TEST_CODE = "# Title\n" + 
      "Email:\n" + 
      "<address@example.com>";

  /**
   * A fake system ID for validation purposes.
   */
  private static final String MD_FAKE_SYSID = "file:/fake.md";

  /**
   * Constructor, hidden since this class has only static methods.
   */
  private MarkdownConverter() {
    // Nothing
  }
  
  /**
   * Create a MD to DITA XML reader.
   * 
   * @return the XML reader for DITA topic.
   */
  public static XMLReader createMDToDITAXmlReader() {
    return new MarkdownReader();
  }

  /**
   * Create a Markdown reader that producer XML compatible with DITA full topic
   * and backmapping artifact for aiding Markdown to DITA map transformation.
   * 
   * @param mdSystemID The mappedSystemId to be linked with backmapping artifact.
   * @return The XML reader for DITA topic with backmapping data.
   */
  public static XMLReader createMDToDITAXmlReaderWithBackmapping(String mdSystemID) {
    MarkdownReader markdownReader = new MarkdownReader();
    markdownReader.enableBackmappingData(mdSystemID);

    return markdownReader;
  }
  
  /**
   * Create a Markdown reader that producer XML compatible with lightweight DITA topic
   * and backmapping artifact for aiding Markdown to DITA map transformation.
   * 
   * @param mdSystemID The mappedSystemId to be linked with backmapping artifact.
   * @return The XML reader for lightweight DITA topic with backmapping data.
   */
  public static XMLReader createMDToLwDITAXmlReaderWithBackmapping(String mdSystemID) {
    MarkdownReader markdownReader = new MDitaReader();
    markdownReader.enableBackmappingData(mdSystemID);

    return markdownReader;
  }

  /**
   * Create a lightweitht DITA topic reader.
   * 
   * @return The XML reader for lightweight DITA topic.
   */
  public static XMLReader createMDToLwDITAXmlReader() {
    return new MDitaReader();
  }
  
  
  /**
   * Get the HTML fragment  for the Markdown content..
   * 
   * @param mdContent Markdown content.
   * @param embedBackmappingData <code>true</code> to ebnable backmapping for adding back mapping info to HTML fragment.
   * @param systemID The mapped system id for linking backmapping data.
   * 
   * @return The HTML fragment or an error message if the given Markdown produced an exception.
   */
  public static String getHTMLFragment(String mdContent, boolean embedBackmappingData, String systemID) {
    ConversionContextProvider provider = ConversionContextProvider.getInstance();
    try {
    	
    	if (LOGGER.isDebugEnabled()) {
    		// The system ID may hold credentials, so passwords are filtered out before logging.
    		LOGGER.debug("Convert to HTML, embedBackmappingData: " + embedBackmappingData + " sys: " + URLUtil.filterPasswords(systemID));
    	}
      provider.set(new ConversionContextProvider.ConversionContext(embedBackmappingData, systemID));
      
      
      return getHTMLFragment(mdContent);
    } finally {
      // The context is removed in a finally block so that the one set for this call does not
      // remain in place for later conversions, even when conversion throws.
      provider.remove();
    }
  }
  
  /**
   * @return <code>true</code> if the backmapping for HTML transformation can be enabled.
   */
  public static boolean isHTMLBackMappingEnabled() {
    boolean isEnabled = false;
    try {
      // This is a trial conversion of a small sample with backmapping on. Parse exceptions are
      // caught inside getHTMLFragment(String) and come back as text, so only throwables raised
      // outside that catch, such as linkage errors, make this return false.
      getHTMLFragment(MD_TEST_CODE, true, MD_FAKE_SYSID);
      isEnabled = true;
    } catch(Throwable t) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Markdown back mapping information can't be embeded inside the HTML output because of " + t.getMessage(), t);
      }
    }
    return isEnabled;
  }
  
  /**
   * @return <code>true</code> if the backmapping for DITA transformation can be enabled.
   */
  public static boolean isDITABackMappingEnabled() {
    boolean isEnabled = false;

    try {
      // Both the lightweight DITA reader and the full DITA reader must accept the sample. The
      // first one that throws stops the check and leaves the result false.
      XMLReader lwDTMReader = createMDToLwDITAXmlReaderWithBackmapping(MD_FAKE_SYSID);
      XMLUtilities.checkReader(MD_TEST_CODE, lwDTMReader);
      XMLReader dtmReader = createMDToDITAXmlReaderWithBackmapping(MD_FAKE_SYSID);
      XMLUtilities.checkReader(MD_TEST_CODE, dtmReader);
      isEnabled = true;
    } catch(Throwable  t) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Markdown back mapping information can't be embeded inside the DITA output because of " + t.getMessage(), t);
      }
    }
    return isEnabled;
  }
  
  /**
   * Get the HTML fragment  for the Markdown content..
   * 
   * @param mdContent Markdown content.
   * 
   * @return The HTML fragment or an error message if the given Markdown produced an exception.
   */
  public static String getHTMLFragment(String mdContent) {
    // The result stays null only if closing the writers fails before the trace is stored.
    String ret = null;
    
    // Get rid of \r for various os line endings and use just \n.
    mdContent = mdContent.replace("\r", "");
    
    try {
      MutableDataSet options = new MutableDataSet();

      options.set(Parser.EXTENSIONS, 
          Arrays.asList(new Extension[] {
              TablesExtension.create(), 
              StrikethroughExtension.create(),
              TaskListExtension.create()}));

      // Convert soft-breaks to hard breaks.
      options.set(HtmlRenderer.SOFT_BREAK, "<br />\n");
      ConversionContextProvider.ConversionContext context = ConversionContextProvider.getInstance().get();
      if (context != null && context.isEmbedBackmappingData()) {
        options.set(HtmlRenderer.SOURCE_POSITION_ATTRIBUTE, "data-md-pos");
      }

      Parser parser =  Parser.builder(options).build();
      HtmlRenderer renderer = HtmlRenderer.builder(options).build();

      // The options, parser and renderer are built again on every call, so nothing is shared
      // between conversions.
      Node document = parser.parse(mdContent);
      ret = renderer.render(document);
    } catch (Exception e) {
      // Dump the exception stack trace as the result.
      try (StringWriter writer = new StringWriter();
          PrintWriter printWriter = new PrintWriter(writer)) {
        // On failure, the caller receives the stack trace as plain text in place of HTML. The
        // return value does not distinguish the two.
        e.printStackTrace(printWriter);
        ret = writer.toString();
      } catch (IOException e1) {
        // Ignore
      }
    }

    return ret;
  }
}
