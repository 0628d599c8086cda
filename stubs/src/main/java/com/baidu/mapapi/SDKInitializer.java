// Stand-in for the Baidu map SDK's SDKInitializer, written for this project.
// No map engine is loaded; initialize only notes that it was called.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static volatile boolean initialized = false;

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
		initialized = true;
	}
}
