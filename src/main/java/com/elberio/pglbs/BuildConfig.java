package com.elberio.pglbs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
