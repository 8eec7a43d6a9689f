package com.zallalio.pocketscanner;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
