package com.prilanor.balanceblox;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
