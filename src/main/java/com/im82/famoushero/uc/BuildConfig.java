package com.im82.famoushero.uc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
