/*
 * Keeps one process-wide registry that maps a string tag to a listener with finish and animation
 * callbacks. Callers register a listener under a tag, trigger its callbacks later by that same
 * tag, and unregister it when done. All three steps share the one map held by the single instance.
 */
package com.evrotia.commerce.chargelocker.proxy;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class InterfaceProxy {
	public static final String TAG_1 = "tag_1";
	public static final String TAG_2 = "tag_2";

	public interface Interface4Passive {
		void onPassivefinish();

		void onPassiveAnimation(boolean show);
	}

	private static InterfaceProxy sINSTANCE = new InterfaceProxy();

	private InterfaceProxy() {
	}

	public static final InterfaceProxy getInstance() {
		return sINSTANCE;
	}

	/**
	 * Holds at most one listener per tag, so registering under a tag that is already present
	 * replaces the earlier listener.
	 */
	private Map<String, Interface4Passive> mPassives = new HashMap<String, InterfaceProxy.Interface4Passive>();

	public void registerPassiveInterface(Interface4Passive interface4Passive,
			String tag) {
		// A null listener or a null tag is ignored, and nothing is stored.
		if (null != interface4Passive && null != tag) {
			mPassives.put(tag, interface4Passive);
		}
	}

	public void unRegisterPassiveInterface(Interface4Passive interface4Passive,
			String tag) {
		// Only this listener is dropped; one registered later under the tag stays.
		if (mPassives.get(tag) == interface4Passive) {
			mPassives.remove(tag);
		}
	}

	public void finishByTag(String tag) {
		if (null != tag) {
			// Scans the key set for the tag. Map keys are unique, so at most one listener is
			// called, and a null or unknown tag does nothing.
			Set<String> keys = mPassives.keySet();
			for (String key : keys) {
				if (tag.equals(key)) {
					Interface4Passive interface4Passive = mPassives.get(key);
					if (null != interface4Passive) {
						interface4Passive.onPassivefinish();
						return;
					}
				}
			}
		}
	}

	public void animationByTag(String tag, boolean show) {
		if (null != tag) {
			Set<String> keys = mPassives.keySet();
			for (String key : keys) {
				if (tag.equals(key)) {
					Interface4Passive interface4Passive = mPassives.get(key);
					if (null != interface4Passive) {
						interface4Passive.onPassiveAnimation(show);
						return;
					}
				}
			}
		}
	}
}
