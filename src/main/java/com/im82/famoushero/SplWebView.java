/*
 * A WebView subclass whose constructor only passes the context on.
 */
package com.im82.famoushero;

import android.content.Context;
import android.webkit.WebView;

public class SplWebView extends WebView {
	public SplWebView(Context context) {
		super(context);
	}

	public void loadInformation() {
	}
}
