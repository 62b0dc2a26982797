// Stand-in for the LwDITA library's MDitaReader, which no registry here serves.
package com.elovirta.dita.markdown;

public class MDitaReader extends MarkdownReader {

  public MDitaReader() {
    shortdesc = true;
  }
}
