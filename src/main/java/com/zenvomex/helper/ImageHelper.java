package com.zenvomex.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class ImageHelper {

    /**
     * Loads the picture at uri (web, file or content) and scales it to fit maxSize x maxSize.
     * Blocks while loading, so call it off the main thread for a web address. Null when it can't
     * be loaded.
     */
    public static Bitmap createThumbnailBitmap(Context context, Uri uri, int maxSize) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        Bitmap bitmap = loader.loadImageSync(uri.toString(), new ImageSize(maxSize, maxSize));
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / Math.max(width, height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }
}
