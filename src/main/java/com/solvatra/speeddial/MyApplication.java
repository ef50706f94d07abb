/*
 * Installs MultiDex when the base context attaches, so classes in secondary dex files can load.
 */
package com.solvatra.speeddial;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class MyApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
