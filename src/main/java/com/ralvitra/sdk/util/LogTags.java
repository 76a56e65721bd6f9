package com.ralvitra.sdk.util;

/**
 * Global log tags.
 */
public class LogTags
{
    /**
     * The default log tag
     */
    public static final String TAG = LogTags.class.getSimpleName();
}
