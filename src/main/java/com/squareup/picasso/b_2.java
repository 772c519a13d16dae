package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

class b_2 extends RequestHandler {
    /**
     * Length of the asset URI prefix, 22 characters.
     */
    private static final int d = ("file:///android_asset/".length());

    private final Context a;
    private final Object b = new Object();
    private AssetManager c;

    b_2(Context context) {
        this.a = context;
    }

    static String c(Request request) {
        return request.uri.toString().substring(d);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        // The emptiness check keeps get(0) from failing on a URI with no path.
        return ("file".equals(uri.getScheme())
                && !uri.getPathSegments().isEmpty()
                && "android_asset".equals(uri.getPathSegments().get(0)));
    }

    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
        // Fetched on the first load. The second null check under the lock stops concurrent callers
        // from assigning it twice.
        if (c == null) {
            synchronized (b) {
                if (c == null) {
                    c = a.getAssets();
                }
            }
        }

        okio.Source source = okio.Okio.source(c.open(c(request)));
        return new RequestHandler.Result(source, Picasso.LoadedFrom.DISK);
    }
}
