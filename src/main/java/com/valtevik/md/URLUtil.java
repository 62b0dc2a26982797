package com.valtevik.md;

/**
 * Utilities for URLs.
 */
public final class URLUtil {

  /**
   * Constructor, hidden since this class has only static methods.
   */
  private URLUtil() {
    // Nothing
  }

  /**
   * Take the password out of the user info of a URL.
   * 
   * @param url The URL, or <code>null</code>.
   * @return The URL without its password, any other string unchanged.
   */
  public static String filterPasswords(String url) {
    return url == null ? null : url.replaceFirst("^([^:/]+://[^/:@]*):[^/@]*@", "$1@");
  }
}
