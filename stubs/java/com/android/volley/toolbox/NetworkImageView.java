/* Stand-in for the app's patched Volley NetworkImageView: not the original library code. It takes
 * the place of Volley 1.2.1's NetworkImageView on the class path and works with the served
 * ImageLoader. The patch: mUrl is protected, loadingNewImage() is called when a load starts, and
 * customOnLayout(...) lays out without loading the URL. */
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

/**
 * An ImageView that loads its image from a URL through an ImageLoader once its size is known.
 */
public class NetworkImageView extends ImageView {

    /**
     * The URL of the image to show.
     */
    protected String mUrl;

    /**
     * Shown while the image loads, or when there is no URL; 0 for none.
     */
    private int mDefaultImageId;

    /**
     * Shown when the load fails; 0 for none.
     */
    private int mErrorImageId;

    private ImageLoader mImageLoader;

    /**
     * The load in progress or done for the current URL.
     */
    private ImageContainer mImageContainer;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the URL and the loader; the image loads now if the view is laid out, otherwise at the
     * next layout. Call on the main thread.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    /**
     * Called when the image of a new URL starts loading and is not in memory yet: shows the
     * default image, or none.
     */
    public void loadingNewImage() {
        setDefaultImageOrNull();
    }

    /**
     * Loads the image if the URL differs from the one loaded or loading.
     *
     * @param isInLayoutPass true from onLayout, where setting an image at once would request a
     *                       layout inside the layout, so an immediate answer is posted instead
     */
    void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        ScaleType scaleType = getScaleType();

        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
        }

        // Without a size, wait for the layout, unless the view wraps its content both ways.
        boolean isFullyWrapContent = wrapWidth && wrapHeight;
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        // No URL: cancel any load and clear the image.
        if (TextUtils.isEmpty(mUrl)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setDefaultImageOrNull();
            return;
        }

        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                // Same URL: already loaded or loading.
                return;
            } else {
                mImageContainer.cancelRequest();
                setDefaultImageOrNull();
            }
        }

        // WRAP_CONTENT dimensions do not limit the decoded size.
        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;

        mImageContainer = mImageLoader.get(mUrl, new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mErrorImageId != 0) {
                    setImageResource(mErrorImageId);
                }
            }

            @Override
            public void onResponse(final ImageContainer response, boolean isImmediate) {
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }

                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else {
                    // Only the immediate answer of an image not in memory has no bitmap.
                    loadingNewImage();
                }
            }
        }, maxWidth, maxHeight, scaleType);
    }

    private void setDefaultImageOrNull() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    /**
     * The ImageView layout alone, without loading the URL.
     */
    protected void customOnLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mImageContainer != null) {
            // Cancel the load and clear the image; it loads again if the view comes back.
            mImageContainer.cancelRequest();
            setImageBitmap(null);
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
