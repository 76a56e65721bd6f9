package com.obvera.mh.http;

import org.xutils.common.Callback;

/**
 * An xUtils callback for a plain request: the body arrives as a string, with no cache step.
 */
public abstract class CommonHttpCallback implements Callback.CommonCallback<String> {
}
