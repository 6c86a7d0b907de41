package uk.gov.pelvalin.hfa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uk.gov.pelvalin.hfa.app751prod";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hfh751";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "4.1.1";
}
