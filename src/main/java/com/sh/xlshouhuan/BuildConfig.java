package com.sh.xlshouhuan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
