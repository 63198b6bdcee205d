package com.app.magicmoneyguest;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.app.magicmoneyguest";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 66;
  public static final String VERSION_NAME = "1.9";
  public static final String API_URL = "https://api.guestapp.example/Service_WCF/Service1.svc/";
  public static final String BRALAVAN_END_POINTS = "https://fts.bralavan.com:8443/cardsecure/cs";
  public static final String JWT_TOKEN_API_URL = "https://api.guestapp.example/Service_WCF/";
}
