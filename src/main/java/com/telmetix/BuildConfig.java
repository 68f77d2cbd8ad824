package com.telmetix;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
