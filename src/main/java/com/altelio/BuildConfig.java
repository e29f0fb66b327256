package com.altelio;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
