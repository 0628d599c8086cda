/*
 * Holds the single ActManager; getScreenManager creates it on first call and is synchronized so
 * concurrent first calls still share one instance.
 */
package com.ry.tlogistics.app.utils;

/**
 * 界面（Activity）管理器，全局唯一实例，由 App 在启动时取得。
 */
public class ActManager {

	private static ActManager instance;

	private ActManager() {
	}

	/**
	 * Every call returns the same instance, created on first use.
	 */
	public static synchronized ActManager getScreenManager() {
		if (instance == null) {
			instance = new ActManager();
		}
		return instance;
	}

}
