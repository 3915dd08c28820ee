package com.quavetix.dfdasd;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
