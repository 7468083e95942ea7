package com.fennetra.tmzs;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
