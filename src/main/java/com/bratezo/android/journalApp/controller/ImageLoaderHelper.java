/*
 * An empty singleton that Dagger can create and share; it holds no state.
 */
package com.bratezo.android.journalApp.controller;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ImageLoaderHelper {

    @Inject
    public ImageLoaderHelper() {
    }
}
