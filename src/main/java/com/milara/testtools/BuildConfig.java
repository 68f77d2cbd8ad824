package com.milara.testtools;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
