/*
 * Gives subclasses a custom action bar with a title, a back arrow and a close button. Both buttons
 * just finish the activity.
 */
package garvovik.intcart.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import garvovik.intcart.customview.SWTextView;

public class ABarActivity extends BaseActivity {


  protected ActionBar actionBar;
  protected ImageView arrowActionBar, xImageActionBar;
  protected SWTextView titleActionBar;


  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no action bar, for example under a theme without one, the three view fields stay null,
    // so subclasses must check them before use.
    actionBar = getActionBar();
    if (actionBar != null) {
      // Inflated without a parent; its size and centring come from the LayoutParams passed to
      // setCustomView below.
      RelativeLayout actionBarlayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_title_arrow, null, false);
      arrowActionBar = (ImageView) actionBarlayout.findViewById(R.id.arrow_actionbar);
      titleActionBar = (SWTextView) actionBarlayout.findViewById(R.id.title_actionbar);
      xImageActionBar = (ImageView) actionBarlayout.findViewById(R.id.x_actionbar);
      ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
      // Hides the home icon so it takes no space beside the custom view.
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setCustomView(actionBarlayout, params);
    }
  }


  /**
   * Event when tap arrow button on action bar of activities
   *
   * @param v Arrow
   */
  public void onClickArrowAB(View v) {
    finish();
  }


  /**
   * Event when tap X (close) button on action bar of activities
   *
   * @param v X button
   */
  public void onClickXAB(View v) {
    finish();
  }


}
