/*
 * Loads images for Picasso requests whose URI is a file URI with `android_asset` as its first path
 * segment. `canHandleRequest` selects these requests. `load` opens the asset named by the rest of
 * the URI, wraps the stream as an okio Source and reports it as loaded from disk. The AssetManager
 * is fetched from the context on the first load and then reused.
 */
package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

class b_2 extends RequestHandler {
    private static final int ASSET_PREFIX_LENGTH = ("file:///android_asset/".length());

    private final Context context;
    private final Object lock = new Object();
    private AssetManager assetManager;

    b_2(Context context) {
        this.context = context;
    }

    static String getFilePath(Request request) {
        return request.uri.toString().substring(ASSET_PREFIX_LENGTH);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        // The path-segment check runs before `get(0)`, so a file URI with an empty path is
        // rejected.
        return ("file".equals(uri.getScheme())
                && !uri.getPathSegments().isEmpty()
                && "android_asset".equals(uri.getPathSegments().get(0)));
    }

    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
        if (assetManager == null) {
            synchronized (lock) {
                if (assetManager == null) {
                    assetManager = context.getAssets();
                }
            }
        }

        okio.Source source = okio.Okio.source(assetManager.open(getFilePath(request)));
        return new RequestHandler.Result(source, Picasso.LoadedFrom.DISK);
    }
}
