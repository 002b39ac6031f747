package com.renvoria.cameralibrary;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
