package com.valrevia.sim.sdk.app;

import android.webkit.WebViewClient;

/**
 * Keeps the pages of the card login inside LoginSimActivity's WebView.
 */
public class WebClient extends WebViewClient {
}
