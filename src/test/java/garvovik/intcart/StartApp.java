/*
 * Runs the launcher activity under Robolectric with native graphics. If the launcher started
 * another screen, that screen is opened with its intent, given time to load, and used instead. The
 * shown screen's visible text is printed and its decor view is drawn into a bitmap saved as a PNG.
 * The test fails only if no text is visible.
 */
package garvovik.intcart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import garvovik.intcart.ui.introduction.activities.GarvovikActivity;

/**
 * The start (README): the app's own SWApplication and launcher run in Robolectric against the
 * backend stand-in; what the screen shows is printed and a screenshot written to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

  @Test
  public void start() throws Exception {
    // setup() takes the activity through create, start and resume, as a launch would.
    Activity start = Robolectric.buildActivity(GarvovikActivity.class).setup().get();
    // Three seconds of looper time let the launcher's backend calls answer and decide where to go.
    settle(3000);
    Activity shown = start;
    // peek leaves the intent in place, so next() can still take it and check its class.
    if (shadowOf(start).peekNextStartedActivity() != null) {
      Class<? extends Activity> type = Class.forName(
          shadowOf(start).peekNextStartedActivity().getComponent().getClassName())
          .asSubclass(Activity.class);
      shown = next(start, type);
      // The second screen gets its own two seconds to load its data before it is drawn.
      settle(2000);
    }
    View decor = shown.getWindow().getDecorView();
    String text = screenText(decor);
    System.out.println("Screen: " + shown.getClass().getSimpleName() + "\n" + text);
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
        Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    // The path is relative to the working directory, so the target directory must already exist.
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    assertTrue("the start screen shows text", text.length() > 0);
  }
}
