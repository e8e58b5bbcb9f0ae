/*
 * Hands the ad helpers the application object as a Context through the Ins singleton, by returning
 * App.getInstance().
 */
package com.melnodex.dynamicdex;

import android.content.Context;

import com.zenbedor.yourking.App;

/**
 * Gives the ad helpers the application context.
 */
public final class DuoMobApp {

    public static final DuoMobApp Ins = new DuoMobApp();

    private DuoMobApp() {
    }

    /**
     * The running App, or null before it is created.
     */
    public Context getApp() {
        return App.getInstance();
    }
}
