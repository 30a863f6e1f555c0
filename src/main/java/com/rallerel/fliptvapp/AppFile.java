package com.rallerel.fliptvapp;

import android.app.Application;

/**
 * Application subclass; onCreate adds nothing beyond the framework's own startup.
 */
public class AppFile  extends Application{

     @Override
    public void onCreate() {
        super.onCreate();
    }
}
