/*
 * Checks that Resizer turns the 41 by 72 mm hologram window into units of a 1080x1920 screen once
 * it has an activity, and that it gives 0 for both before then.
 */
package be.fenralin.cosmiclibrary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.util.DisplayMetrics;

@RunWith(RobolectricTestRunner.class)
public class ResizerTest {

	@Test
	public void givesTheHologramVideoSizeOnTheGamesScreen() {
		// Nothing else here sets the activity: before it is set, there is no size.
		assertEquals( 0, Resizer.instance().getHologramVideoWidth() );
		assertEquals( 0, Resizer.instance().getHologramVideoHeight() );

		Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
		Resizer.instance().setCurrentActivity( activity );

		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		// Both sizes use xdpi: at xdpi 160, 41 mm is (int) 258.3 = 258 pixels, which on a
		// 320-pixel-wide screen is (int) ( 258 * 1080 / 320 ) = 870.
		int width = (int) ( 41 * screen.xdpi / 25.4f );
		int height = (int) ( 72 * screen.xdpi / 25.4f );
		assertEquals( (int) ( width * 1080f / screen.widthPixels ), Resizer.instance().getHologramVideoWidth() );
		assertEquals( (int) ( height * 1920f / screen.heightPixels ), Resizer.instance().getHologramVideoHeight() );
	}
}
