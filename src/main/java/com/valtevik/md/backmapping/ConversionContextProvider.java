package com.valtevik.md.backmapping;

/**
 * Keeps the context of the conversion running on the current thread.
 */
public final class ConversionContextProvider {

  /**
   * The shared instance.
   */
  private static final ConversionContextProvider INSTANCE = new ConversionContextProvider();

  /**
   * The context of each thread's conversion.
   */
  private final ThreadLocal<ConversionContext> context = new ThreadLocal<>();

  /**
   * Constructor, hidden since one instance is shared.
   */
  private ConversionContextProvider() {
    // Nothing
  }

  /**
   * @return The shared instance.
   */
  public static ConversionContextProvider getInstance() {
    return INSTANCE;
  }

  /**
   * @param conversionContext The context of the conversion on the current thread.
   */
  public void set(ConversionContext conversionContext) {
    context.set(conversionContext);
  }

  /**
   * @return The context of the conversion on the current thread, or <code>null</code>.
   */
  public ConversionContext get() {
    return context.get();
  }

  /**
   * Remove the context of the conversion on the current thread.
   */
  public void remove() {
    context.remove();
  }

  /**
   * The settings of one conversion.
   */
  public static class ConversionContext {

    /**
     * <code>true</code> to embed backmapping data.
     */
    private final boolean embedBackmappingData;

    /**
     * @param embedBackmappingData <code>true</code> to embed backmapping data.
     * @param systemID The mapped system ID, which flexmark's source positions do not need.
     */
    public ConversionContext(boolean embedBackmappingData, String systemID) {
      this.embedBackmappingData = embedBackmappingData;
    }

    /**
     * @return <code>true</code> to embed backmapping data.
     */
    public boolean isEmbedBackmappingData() {
      return embedBackmappingData;
    }
  }
}
