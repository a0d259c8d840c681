/*
 * Runs ModuleInitializer on every process start, after the multidex base setup in super.onCreate.
 */
package org.talroro.bitmovin.application;

import app.session.ModuleInitializer;

import androidx.multidex.MultiDexApplication;

public class BitmovinApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        new ModuleInitializer().init(this);
    }
}
