package com.sydalin.talking.pets.giraffe;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sydalin.talking.pets.giraffe";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.70";
  public static final int VERSION_CODE = 934170;
}
