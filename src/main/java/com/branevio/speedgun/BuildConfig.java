package com.branevio.speedgun;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
