package garvovik.common.restservice.request.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import garvovik.common.CommonUtil;
import garvovik.common.listener.service.ServiceListener;
import garvovik.common.restservice.error.Failure;

/**
 * The one Volley request queue and image loader of the app. The queue's HTTP stack
 * (HttpURLConnection) keeps the cookies the backend sets, so its session lasts across requests.
 */
public final class SWVolley {

    /**
     * Time out of each request in milliseconds.
     */
    public static final int TIMEOUT = 30000;

    /**
     * Bitmaps kept in memory by the image loader, counted in KiB.
     */
    private static final int IMAGE_CACHE_KB = 8 * 1024;

    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    private SWVolley() {
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            }
            requestQueue = Volley.newRequestQueue(CommonUtil.getContext(), new HurlStack());
        }
        return requestQueue;
    }

    public static synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(IMAGE_CACHE_KB) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        return value.getByteCount() / 1024;
                    }
                };

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /**
     * Loads the bitmap through the image loader. The listener gets onStart, then the bitmap or the
     * failure on the main thread, then onFinish.
     */
    public static void getBitmap(String url, final ServiceListener<Bitmap> listener) {
        listener.onStart();
        getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The immediate answer of an image not in memory has no bitmap; the loaded one
                // follows.
                if (response.getBitmap() != null) {
                    listener.onResponse(response.getBitmap(), false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Failure failure = new Failure();
                failure.setVolleyError(error);
                listener.callOnFailureAndFinish(failure);
            }
        });
    }
}
