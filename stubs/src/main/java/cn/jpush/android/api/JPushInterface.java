// Stand-in for the JPush SDK's JPushInterface, written for this project.
// No push service is reached: the alias and tags are only kept here, and every call succeeds.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static boolean initialized = false;
	private static String alias;
	private static Set<String> tags;

	private JPushInterface() {
	}

	public static synchronized void init(Context context) {
		// Only sets a flag here; the real JPushInterface.init starts the JPush push service and
		// registers the device.
		initialized = true;
	}

	/**
	 * A null alias or null tags leave the kept value as it is, as in the real SDK. The callback,
	 * if any, is answered on the main thread with code 0 and the values passed in.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			if (alias != null) {
				JPushInterface.alias = alias;
			}
			if (tags != null) {
				JPushInterface.tags = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
			}
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Always code 0 here and no server is asked; the real SDK can report nonzero
					// codes, such as for a timeout or calls made too often.
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}

	/** The alias last set, or null if none was. */
	public static synchronized String getAlias(Context context) {
		return alias;
	}
}
