package com.valterel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valterel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "2.2.9";
  public static final String API_BASE = "http://www.trainerapp.example:7777/api";
  public static final String FAQ_EN = "";
  public static final String FAQ_TRAINER_EN = "http://www.trainerapp.example/en/trainerfaq";
  public static final String FAQ_TRAINER_ZH = "http://www.trainerapp.example/zh/trainerfaq";
  public static final String FAQ_ZH = "";
}
