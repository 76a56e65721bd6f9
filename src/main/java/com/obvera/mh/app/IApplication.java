package com.obvera.mh.app;

import android.app.Application;

/**
 * Base of the application class.
 */
public class IApplication extends Application {
}
