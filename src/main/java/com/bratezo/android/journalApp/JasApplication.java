/*
 * Creates the dependency graph once per process and exposes it to the screens and fragments that
 * need it.
 */
package com.bratezo.android.journalApp;

import android.app.Application;

import com.bratezo.android.journalApp.di.components.DaggerJasAppComponent;
import com.bratezo.android.journalApp.di.components.JasAppComponent;
import com.bratezo.android.journalApp.di.modules.JasAppModule;

public class JasApplication extends Application {

    private JasAppComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or fragment exists, so getComponent is
        // non-null wherever they call it.
        component = DaggerJasAppComponent.builder().jasAppModule(new JasAppModule(this)).build();
    }

    public JasAppComponent getComponent() {
        return component;
    }
}
