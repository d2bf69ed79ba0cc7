/*
 * Supplies the Context binding that the rest of the graph asks for.
 */
package com.bratezo.android.journalApp.di.modules;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

/**
 * Hands the application context to the app's singletons; they are built through their @Inject
 * constructors.
 */
@Module
public class JasAppModule {

    private final Context context;

    public JasAppModule(Context context) {
        this.context = context;
    }

    @Provides
    Context provideContext() {
        // Returns the same stored context on every call; JasApplication passes the application
        // itself.
        return context;
    }
}
