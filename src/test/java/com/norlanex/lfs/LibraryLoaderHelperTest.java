/*
 * Checks the workaround loader that unpacks a native library from the APK into its own folder and
 * loads it from there. A present library leaves a non-empty executable file behind; a library the
 * APK lacks ends in a NullPointerException rather than a false return.
 */
package com.norlanex.lfs;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryLoaderHelperTest
{
    @Test
    public void unpacksTheLibraryFromTheApkAndLoadsIt()
    {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(LibraryLoaderHelper.tryLoadLibraryUsingWorkaround(context, "game"));
        // The unpacked file takes the lib<name>.so form in the folder getWorkaroundLibDir returns.
        File unpacked = new File(LibraryLoaderHelper.getWorkaroundLibDir(context), "libgame.so");
        assertTrue(unpacked.length() > 0 && unpacked.canExecute());
    }

    @Test(expected = NullPointerException.class)
    public void crashesWhenTheApkLacksTheLibrary()
    {
        LibraryLoaderHelper.tryLoadLibraryUsingWorkaround(RuntimeEnvironment.getApplication(), "missing");
    }
}
