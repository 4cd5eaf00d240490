package com.cyvato.ivideo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
