/*
 * The concrete image view, which draws three pulsing dots over the image while loading and reports
 * loading changes to its own ImageLoaderListener. startLoadingAnimation raises the loading flag
 * and starts a repeating one-second Animation. That animation updates three alpha fields and
 * invalidates the view, and onDraw paints the dots from them. Setting an image resource or
 * drawable ends the animation. getBitmap fetches a bitmap through SWVolley without touching the
 * view.
 */
package garvovik.intcart.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import garvovik.common.listener.business.BusinessBackendListenerI;
import garvovik.common.listener.business.ListenerUtil;
import garvovik.common.listener.service.ServiceListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.restservice.request.volley.SWVolley;
import garvovik.common.util.StringUtil;

public class SWImageView extends DownloadImageView {

	/**
	 * Declared apart from the parent's empty interface; the setListener here stores into this
	 * class's own field.
	 */
	public interface ImageLoaderListener {
		public void imageLoadingChange(boolean flag);
	}

	private ImageLoaderListener listener;

	private boolean loading;
	private boolean showLoadingAnimation = true;
	private Integer loadingResource = null;
	private Paint paint = new Paint();
	private float alpha1 = 0.2f;
	private float alpha2 = 0.2f;
	private float alpha3 = 0.2f;

	public SWImageView(Context context) {
		super(context);
		loading = false;
	}

	public SWImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loading = false;
	}

	public SWImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loading = false;
	}

	public void setListener(ImageLoaderListener listener) {
		this.listener = listener;
	}

	@Override
	public void loadingNewImage() {
		setImageBitmap(null);
		startLoadingAnimation();
	}

	@Override
	public void setImageUrl(String url) {
		// Calls the two-argument form directly, so unlike the parent's setImageUrl(String) it does
		// not reset mShowLocal.
		super.setImageUrl(url, SWVolley.getImageLoader());
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	public void getBitmap(String url, BusinessBackendListenerI<Bitmap> listener) {
		if (StringUtil.noNullOrEmpty(url)) {
			SWVolley.getBitmap(url, new ServiceListener<Bitmap>(listener) {
				@Override
				public void onSuccessUi(Bitmap object) {
					ListenerUtil.success(listener, object);
				}

				@Override
				public void onFailure(Failure failure) {
					ListenerUtil.failure(listener, failure);
				}
			});
		} else {
			// A null or empty URL fails at once with an empty Failure, and no request is made.
			if (listener != null) {
				listener.onFailure(new Failure());
			}
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		stopLoadingAnimation();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		stopLoadingAnimation();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (loading && showLoadingAnimation) {
			paint.setColor(Color.BLACK);
			int x = getWidth() / 2;
			int y = getHeight() / 2;
			// The dot radius is a tenth of half the width, capped at 30. For example, a width of
			// 400 gives centre 200, radius 20, and dots at x 120, 200 and 280.
			int radius = x / 10;
			if (radius > 30)
				radius = 30;
			
			// Only the alpha byte is set, so each dot is black at that opacity; 0.2 gives alpha 51
			// and 0.5 gives 127.
			paint.setColor((((int) (alpha1 * 255))<<24));
			canvas.drawCircle(x - (radius * 4), y, radius, paint);
			
			paint.setColor((((int) (alpha2 * 255))<<24));
			canvas.drawCircle(x, y, radius, paint);
			
			paint.setColor((((int) (alpha3 * 255))<<24));
			canvas.drawCircle(x + (radius * 4), y, radius, paint);
		}
	}

	@Override
	public void setShowLoadingAnimation(boolean flag) {
		showLoadingAnimation = flag;
	}

	@Override
	public void setLoading(boolean flag) {
		loading = flag;
		if (listener != null) {
			listener.imageLoadingChange(flag);
		}
	}

	@Override
	public void startLoadingAnimation() {
		// The resource is set before setLoading(true) because setting a resource calls
		// stopLoadingAnimation, which would otherwise clear the flag just raised.
		if (loadingResource != null) {
			setImageResource(loadingResource);
		}
		setLoading(true);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// Each fifth of the cycle brightens one dot from 0.2 to 0.5 while dimming the
				// previous one, so at 0.3 dots one and two both sit at 0.35. After 0.8 nothing
				// changes, which leaves a pause before the repeat.
				if (interpolatedTime < 0.2f) {
					alpha1 = handle(0.2f, 0.5f, (interpolatedTime - 0) * 5);
				} else if (interpolatedTime < 0.4f) {
					alpha1 = handle(0.5f, 0.2f, (interpolatedTime - 0.2f) * 5);
					alpha2 = handle(0.2f, 0.5f, (interpolatedTime - 0.2f) * 5);
				} else if (interpolatedTime < 0.6f) {
					alpha2 = handle(0.5f, 0.2f, (interpolatedTime - 0.4f) * 5);
					alpha3 = handle(0.2f, 0.5f, (interpolatedTime - 0.4f) * 5);
				} else if (interpolatedTime < 0.8f) {
					alpha3 = handle(0.5f, 0.2f, (interpolatedTime - 0.6f) * 5);
				}
				invalidate();
			}

			private float handle(float start, float end, float interpolatedTime) {
				return start + interpolatedTime
						* (end-start);
			}
		};
		a.setDuration(1000);
		a.setRepeatCount(Integer.MAX_VALUE);
		clearAnimation();
		startAnimation(a);
	}

	@Override
	public void stopLoadingAnimation() {
		// Acts only while loading, so repeated stops neither clear the animation again nor notify
		// the listener twice.
		if (loading) {
			setLoading(false);
			clearAnimation();
		}
	}
	
	@Override
	public void setLoadingResource(int loadingResource) {
		this.loadingResource = loadingResource;
	}
}
