package com.norlanex.lfs.intent;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.norlanex.lfs.LFSActivity;

public final class NativeIntent {
    //////////////////////////
    // Java to C++ behavior
    ////
    static public void onOpenURI(Intent intent) {
        final Uri uri = intent.getData();
        if (uri != null) {
            Log.i("logres", "URI : " + uri.toString());
            nativeOnOpenURI(uri.toString());
        }
    }

    /**
     * URI を取得します。
     * インテントを利用して呼び出したアクティビティの URI の取得に利用します。
     * 
     * @return 利用している URI があれば URI の文字列を、なければ null をかえします。
     */
    static public String getCurrentURI() {
        String uri = null;
        try {
            // A null activity, intent or data anywhere along this chain leaves uri as null.
            uri = LFSActivity.getActivity().getIntent().getData().toString();
        } catch (NullPointerException e) {
        }
        return uri;
    }

    static public native void nativeOnOpenURI(String uri);
}
