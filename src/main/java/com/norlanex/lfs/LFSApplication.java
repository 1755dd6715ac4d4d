/*
 * Recovers the masked key stored in the APK entry assets/crashreportapikey when the process
 * starts. The mask is the lowercase hex text of the MD5 digest of the package's version code,
 * which is always 32 bytes. onCreate repeats the mask until it covers the key and XORs the two
 * byte by byte. Lookup, digest and read failures are only logged, and startup continues.
 */
package com.norlanex.lfs;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LFSApplication extends Application
{
    public LFSApplication()
    {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        try
        {
            byte[] mask = createDecryptingMaskOfCrashReportApiKey();
            byte[] encryptedCrashReportApiKey = readEncryptedCrashReportApiKey();
            // repeat the mask until it covers the whole key
            while (encryptedCrashReportApiKey.length > mask.length)
            {
                byte[] newMask = new byte[mask.length * 2];
                System.arraycopy(mask, 0, newMask, 0, mask.length);
                System.arraycopy(mask, 0, newMask, mask.length, mask.length);
                mask = newMask;
            }
            for (int i=0; i < encryptedCrashReportApiKey.length; i++)
            {
                // XOR with the same mask undoes the masking.
                encryptedCrashReportApiKey[i] ^= mask[i];
            }
            // Bytes are decoded with the platform default charset.
            String key = new String(encryptedCrashReportApiKey);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("LFS", "failed to get version code.");
        }
        catch (java.io.FileNotFoundException e)
        {
            Log.e("LFS", "not found file.");
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            Log.e("LFS", "failed to get message digest.");
        }
        catch (java.io.IOException e)
        {
            Log.e("LFS", "faild to read version code.");
        }
    }

    // mask is the hex MD5 of the version code
    private byte[] createDecryptingMaskOfCrashReportApiKey()
        throws PackageManager.NameNotFoundException, java.security.NoSuchAlgorithmException
    {
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
        // The version code is hashed as its decimal text. Example: 42 is hashed as the two bytes
        // of "42".
        byte[] versionCodeArray = Integer.toString(packageInfo.versionCode).getBytes();
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(versionCodeArray);
        byte[] maskData = digest.digest();
        StringBuffer maskTmp = new StringBuffer();

        for (int i = 0; i < maskData.length; i++)
        {
            // & 0xFF reads the byte as unsigned. The zero pad keeps every byte at two characters,
            // for example 0x0a becomes "0a".
            String tmp = Integer.toHexString(maskData[i] & 0xFF);
            if (tmp.length() == 1)
            {
                maskTmp.append('0').append(tmp);
            }
            else
            {
                maskTmp.append(tmp);
            }
        }
        return maskTmp.toString().getBytes();
    }

    private byte[] readEncryptedCrashReportApiKey()
        throws java.io.IOException, java.io.FileNotFoundException
    {
        ApplicationInfo appInfo = getApplicationInfo();
        // Reads the APK as a zip file instead of going through AssetManager, which is why the
        // entry name includes "assets/".
        ZipFile zip = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);
        String encryptedApiKeyName = "assets/crashreportapikey";
        ZipEntry keyEntry = zip.getEntry(encryptedApiKeyName);
        if (null == keyEntry)
        {
            Log.e("LFS", "assets/crashreportapikey not found.");
            throw new java.io.FileNotFoundException();
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream keyInput = zip.getInputStream(keyEntry);
        byte[] data = new byte[1024];
        // Copies in 1024-byte chunks until read returns -1, so a key of any length is collected.
        while (true)
        {
            int count = keyInput.read(data, 0, data.length);
            if (count == -1)
            {
                break;
            }
            buffer.write(data, 0, count);
        }
        buffer.flush();
        return buffer.toByteArray();
    }
}
