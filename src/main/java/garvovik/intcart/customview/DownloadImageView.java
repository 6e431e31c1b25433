/*
 * Extends Volley's NetworkImageView so an image can come from a URL or from a bitmap, URI or
 * resource set locally, while subclasses supply the loading animation through the abstract hooks.
 * The mShowLocal flag records which source is current: setImageUrl clears it, the local setters
 * raise it, and onLayout reads it to choose the layout path. Setting a real image stops the
 * animation.
 */
package garvovik.intcart.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

import garvovik.common.restservice.request.volley.SWVolley;

public abstract class DownloadImageView extends NetworkImageView {
	
	public interface ImageLoaderListener {
	}

	protected ImageLoaderListener listener;
	
	private boolean mShowLocal;
	
	private Bitmap mLocalBitmap;
	
	protected boolean mLoading = false;
	
	public DownloadImageView(Context context) {
		super(context);
	}
	
	public DownloadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DownloadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setListener(ImageLoaderListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void loadingNewImage() {
		// Clears the current picture and starts the animation while a new image is fetched; a null
		// bitmap leaves mShowLocal and the animation untouched.
		setImageBitmap(null);
		startLoadingAnimation();
	}
	
	public void setImageUrl(String url) {
		mShowLocal = false;
		setImageUrl(url, SWVolley.getImageLoader());
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		
		super.setImageBitmap(bm);
		
		if (bm != null) {
			mShowLocal = true;
			stopLoadingAnimation();
		}
	}
	
	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		
		if (uri != null) {
			mShowLocal = true;
			stopLoadingAnimation();
		}
	}
	
	@Override
	public void setImageResource(int resId) {
		mShowLocal = true;
		// The resource is also registered as the default image, so the superclass shows it
		// whenever it falls back to its default.
		setDefaultImageResId(resId);
		super.setImageResource(resId);
		stopLoadingAnimation();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		stopLoadingAnimation();
	}
	
	public void setErrorImageResIdAndDefault(int errorImage, int defaultImage) {
		super.setErrorImageResId(errorImage);
		super.setDefaultImageResId(defaultImage);
	}
	
	public String getUrl() {
		return mUrl;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Local images take the superclass's custom layout path. Otherwise the standard
		// NetworkImageView layout runs, which in Volley is where a pending URL load starts.
		if (mShowLocal) {
			if (mLocalBitmap != null) {
				setImageBitmap(mLocalBitmap);			
			}
			super.customOnLayout(changed, left, top, right, bottom);
		} else {
			super.onLayout(changed, left, top, right, bottom);
		}
	}
	
	protected abstract void startLoadingAnimation();
	protected abstract void stopLoadingAnimation();
	protected abstract void setLoading(boolean flag);
	protected abstract void setLoadingResource(int loadingResource);
	protected abstract void setShowLoadingAnimation(boolean flag);
}
