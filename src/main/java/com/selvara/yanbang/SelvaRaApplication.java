/*
 * Initializes SelvaRaModule with this Application once per process, before any activity is
 * created.
 */
package com.selvara.yanbang;

import android.app.Application;

import com.selvara.main.SelvaRaModule;

public class SelvaRaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SelvaRaModule.init(this);
    }

}
