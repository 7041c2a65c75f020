package com.tallano.clinic;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
