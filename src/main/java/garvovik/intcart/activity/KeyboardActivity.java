/*
 * Abstract base that sets the subclass layout and listens for the soft keyboard. Each layout from
 * getLayoutId must hold a DetectSoftkeyboard with id detect_softkeyboard, otherwise setListener
 * throws.
 */
package garvovik.intcart.activity;

import android.os.Bundle;

import com.garvovik.android.R;

public abstract class KeyboardActivity extends ABarActivity implements DetectSoftkeyboard.Listener {


  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    DetectSoftkeyboard mainLayout = (DetectSoftkeyboard) findViewById(R.id.detect_softkeyboard);
    mainLayout.setListener(this);
  }


  protected abstract int getLayoutId();

}
