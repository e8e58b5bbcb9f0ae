/*
 * Browser page for a clicked local splash ad, titled from extra "t".
 */
package com.zenbedor.yourking;

import android.os.Bundle;

import com.zenbedor.ui.social.BrowserActivity;

/**
 * Shows the page of a clicked local splash ad. LocalADMgr passes the title as extra "t".
 */
public class LocalSplashActivity extends BrowserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate so the title is already in the intent when BrowserActivity's
        // setup runs.
        getIntent().putExtra(TITLE, getIntent().getStringExtra("t"));
        super.onCreate(savedInstanceState);
    }
}
