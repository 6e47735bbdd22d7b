package com.drarazo.pta;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
