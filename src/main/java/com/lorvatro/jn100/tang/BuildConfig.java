package com.lorvatro.jn100.tang;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
