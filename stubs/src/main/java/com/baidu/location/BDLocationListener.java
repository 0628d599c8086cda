// Stand-in for the Baidu location SDK's BDLocationListener, written for this project.
package com.baidu.location;

public interface BDLocationListener {

	/** Called on the main thread with each fix, or with an error type when there is none. */
	void onReceiveLocation(BDLocation location);
}
