package com.lanvavan.wordspell1;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lanvavan.wordspell1";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 10039;
    public static final String VERSION_NAME = "2.0.27";
}
