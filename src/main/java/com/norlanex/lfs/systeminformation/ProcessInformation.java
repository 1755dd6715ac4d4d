/*
 * Builds a JSON object string of the process's memory figures, read at the moment of the call: a
 * "native" object with heap limit, used and free bytes from Debug, and a "dalvik" object with
 * limit, total, used and free bytes from the Java Runtime.
 */
package com.norlanex.lfs.systeminformation;

import android.os.Debug;

public class ProcessInformation {
	public static String getProcessMemoryInfo() {
		StringBuffer buf = new StringBuffer();
		Runtime runtime = Runtime.getRuntime();
		
		// Commas go only between entries, never after the last one, so the hand-built string stays
		// valid JSON.
		buf.append("{");
		buf.append("\"native\": {");
		buf.append("\"limit\":" + Debug.getNativeHeapSize() + ",");
		buf.append("\"used\":" + Debug.getNativeHeapAllocatedSize() + ",");
		buf.append("\"free\":" + Debug.getNativeHeapFreeSize());
		buf.append("},");
		buf.append("\"dalvik\": {");
		buf.append("\"limit\":" + runtime.maxMemory() + ",");
		buf.append("\"total\":" + runtime.totalMemory() + ",");
		// Used is derived as total minus free, e.g. 64 MB total and 20 MB free gives 44 MB used.
		buf.append("\"used\":" + (runtime.totalMemory() - runtime
				.freeMemory()) + ",");
		buf.append("\"free\":" + runtime.freeMemory());
		buf.append("}");
		buf.append("}");
		
		return buf.toString();
	}
}
