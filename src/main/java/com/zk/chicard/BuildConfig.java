package com.zk.chicard;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
