package com.peldanex.onlinevideo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
