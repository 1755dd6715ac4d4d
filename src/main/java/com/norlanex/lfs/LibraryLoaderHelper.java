/*
 * Loads a native library from a private copy when System.loadLibrary has failed. The library is
 * extracted from the APK's lib/<ABI>/ entry into the app's private "lib" directory and then loaded
 * by absolute path. Every failure is turned into a deliberate NullPointerException through
 * crash(), so callers either get a loaded library or see a thrown exception. An extracted file
 * that already exists is loaded as is.
 */
package com.norlanex.lfs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LibraryLoaderHelper
{
	private static final String TAG = "LibraryLoaderHelper";
	private static final String LIB_DIR = "lib";
	
	
	public static boolean tryLoadLibraryUsingWorkaround(Context context, String library)
	{
		assert(context != null);
		File workaroundLibFile = getWorkaroundLibFile(context, library);
		boolean result = false;
		// Short-circuit: the library is unpacked only when no extracted copy exists.
		if (!workaroundLibFile.exists() && !unpackLibrary(context, library))
		{
			crash();
		}
		else
		{
			try
			{
				System.load(workaroundLibFile.getAbsolutePath());
				result = true;
			} catch (UnsatisfiedLinkError e)
			{
				Log.e(TAG, e.getMessage());
				Log.e(TAG, workaroundLibFile.getAbsolutePath());
				crash();
			}
		}
		return result;
	}
	
	public static File getWorkaroundLibDir(Context context)
	{
		// getDir creates the directory if needed, which unpackLibrary relies on before writing.
		return context.getDir(LIB_DIR, Context.MODE_PRIVATE);
	}
	
	private static File getWorkaroundLibFile(Context context, String library) 
	{
		// On Android, "game" maps to "libgame.so".
		String filename = System.mapLibraryName(library);
		return new File(getWorkaroundLibDir(context), filename);
	}
	
	// deliberately throws a NullPointerException
	private static void crash() 
	{
		int[] p = null;
		p[0] = 0;
	}

	
	private static boolean unpackLibrary(Context context, String library)
	{
		// makes sure the library directory exists
		getWorkaroundLibDir(context);
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		
		ZipFile apkFile;
		try
		{
			apkFile = new ZipFile(new File(applicationInfo.sourceDir), ZipFile.OPEN_READ);
		} 
		catch (IOException e)
		{
			Log.e(TAG, e.getMessage());
			crash();
			return false;
		}
		
		boolean success = false;
		// Tries the primary ABI first and the secondary ABI second, and crashes if neither entry
		// exists.
		String jniNameInApk = "lib/" + Build.CPU_ABI + "/" + System.mapLibraryName(library);
		ZipEntry zipEntry = apkFile.getEntry(jniNameInApk);
		
		if (zipEntry == null)
		{
			jniNameInApk = "lib/" + Build.CPU_ABI2 + "/" + System.mapLibraryName(library);
			zipEntry = apkFile.getEntry(jniNameInApk);
			
			if (zipEntry == null)
			{
				crash();
				return false;
			}
		}
		
		File workaroundLibFile = getWorkaroundLibFile(context, library);
		
		// A stale copy is deleted before extraction, and a failed delete crashes.
		if (workaroundLibFile.exists() &&
				!workaroundLibFile.delete())
		{
			crash();
		}
		else
		{
			try
			{
				workaroundLibFile.createNewFile();
			} catch (IOException e)
			{
				Log.e(TAG, e.getMessage());
				crash();
				return false;
			}
			
			try
			{
				InputStream inputStream = apkFile.getInputStream(zipEntry);
				FileOutputStream fileOutputStream = new FileOutputStream(workaroundLibFile);
				
				byte[] buf = new byte[16384];
				int ret_read = 0;
				while ((ret_read = inputStream.read(buf)) > 0) 
				{
				   fileOutputStream.write(buf, 0, ret_read);
				}
			
				apkFile.close();
				inputStream.close();
				fileOutputStream.close();
				success=true;
			} 
			catch (IOException e) 
			{
				if (workaroundLibFile.exists())
				{
					workaroundLibFile.delete();
				}
	
				Log.e(TAG, e.getMessage());
				Log.e(TAG, zipEntry.toString());
				crash();
				return false;
			}
	
				// Makes the file readable and executable by everyone and writable by its owner. If
				// any step fails, the file is deleted and crash() is called.
				if (!(workaroundLibFile.setReadable(true, false)
					&& workaroundLibFile.setExecutable(true, false)
					&& workaroundLibFile.setWritable(true)))
				{
					if (workaroundLibFile.exists()) 
					{
						workaroundLibFile.delete();
					}
					crash();
					success = false;
				}
		}
		return success;
	}
}
