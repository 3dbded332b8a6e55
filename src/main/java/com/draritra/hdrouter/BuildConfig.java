package com.draritra.hdrouter;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
