/*
 * Sends analytics events and starts tracking through the AppsFlyer SDK, always posting the SDK
 * call to the UI thread of the main activity. start must run before events are useful, and it sets
 * the currency code to USD and forwards deep link data.
 */
package com.norlanex.lfs.appsflyer;

import com.norlanex.lfs.LFSActivity;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public final class AppsFlyerJNI {
	
	public static void sendEvent(final String event, final String eventvalue) {
		// runOnUiThread runs the Runnable at once if already on the UI thread, otherwise queues
		// it, so callers from the native thread do not block.
		LFSActivity.getActivity().runOnUiThread(
			new Runnable() {
            	@Override
                public void run() {
                	Map<String, Object> eventValue = new HashMap<String, Object>();
    				// A single value is wrapped under the fixed key "event_value", giving for
    				// example {event_value=100} for eventvalue "100".
    				eventValue.put("event_value", eventvalue);
    				AppsFlyerLib.getInstance().trackEvent(LFSActivity.getActivity(), event, eventValue);
                }
            }
		);
	}
	public static void start() {
    	LFSActivity.getActivity().runOnUiThread(
			new Runnable() {
            	@Override
                public void run() {
    				AppsFlyerLib.getInstance().startTracking(LFSActivity.getActivity().getApplication(), "YOUR_APPSFLYER_DEV_KEY");
    				AppsFlyerLib.getInstance().setCurrencyCode("USD");
    				AppsFlyerLib.getInstance().sendDeepLinkData(LFSActivity.getActivity());
                }
            }
		);
    }
	public static void sendEvent(final String event, final Map<String, String> eventValues ) {
		LFSActivity.getActivity().runOnUiThread(
				new Runnable() {
	            	@Override
	                public void run() {
	            		Map<String, Object> eventValue = new HashMap<String, Object>();
	            		// Entries are copied into a Map<String, Object> because trackEvent takes
	            		// that type and a Map<String, String> is not assignable to it.
	            		for (Map.Entry<String, String> eventValues_iter : eventValues.entrySet()) {
	    				    eventValue.put(eventValues_iter.getKey(),eventValues_iter.getValue());
	    				}
	    				AppsFlyerLib.getInstance().trackEvent(LFSActivity.getActivity(), event, eventValue);
	                }
	            }
			);
	}
}
