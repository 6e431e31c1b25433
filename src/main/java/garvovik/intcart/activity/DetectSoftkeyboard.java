package garvovik.intcart.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout root of every KeyboardActivity screen. With adjustResize the window shrinks while the
 * soft keyboard is up, so a drop of this view's height below the tallest height seen at the same
 * width means the keyboard is shown, and a return means it is hidden.
 */
public class DetectSoftkeyboard extends RelativeLayout {

  /**
   * Told once per change of the keyboard state, on the UI thread.
   */
  public interface Listener {
    void onSoftKeyboardShown(boolean isShowing);
  }

  /**
   * Smaller height drops (e.g. the action bar tabs coming and going) are not a keyboard.
   */
  private static final int KEYBOARD_MIN_DP = 100;

  private Listener listener;
  private int fullHeight;
  private boolean showing;

  public DetectSoftkeyboard(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // A new width (rotation) starts the measure again from this height.
    if (w != oldw || h > fullHeight) {
      fullHeight = h;
    }
    final boolean isShowing = fullHeight - h > KEYBOARD_MIN_DP * getResources().getDisplayMetrics().density;
    if (isShowing != showing) {
      showing = isShowing;
      // Posted, because the listeners change visibilities and this runs inside a layout pass.
      post(new Runnable() {
        @Override
        public void run() {
          if (listener != null) {
            listener.onSoftKeyboardShown(isShowing);
          }
        }
      });
    }
  }
}
