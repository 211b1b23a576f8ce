// Stand-in for TakePhoto (com.jph.takephoto), which no registry here serves: picks a photo from the
// gallery or the camera through the platform intents, copies it into the app cache and compresses it.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;

public interface TakePhoto {
    /** Picks one photo with the system picker. */
    void onPickFromGallery();

    /** Takes one photo with the camera app; it is saved at outPutUri (a file Uri). */
    void onPickFromCapture(Uri outPutUri);

    /** Compresses every photo taken from now on. */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    /** The host activity passes its results on here. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
