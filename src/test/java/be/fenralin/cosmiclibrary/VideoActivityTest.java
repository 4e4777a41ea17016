/*
 * Tests VideoActivity under Robolectric with a shadowed media player, starting each video as a
 * caller would: VideoActivity.Call from a host activity, then Samples.start runs the activity it
 * started. Sizes are checked in pixels derived from millimetres with the screen's xdpi. Besides
 * layout, the tests cover pausing, resuming and releasing the player over the activity's life,
 * missing assets, and videos read in place from expansion files.
 */
package be.fenralin.cosmiclibrary;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static be.fenralin.cosmiclibrary.Samples.INSTRUCTIONS;
import static be.fenralin.cosmiclibrary.Samples.PORTRAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.IDLE;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	private Activity host;
	private DisplayMetrics screen;

	@Before
	public void setUp() throws Exception {
		host = Robolectric.buildActivity( Activity.class ).setup().get();
		screen = host.getResources().getDisplayMetrics();
		Samples.describe( host );
	}

	/**
	 * Converts millimetres to truncated pixels, as the layout is expected to: at xdpi 160, 41 mm
	 * gives 258.
	 */
	private int millimetres( float mm ) {
		return (int) ( mm * screen.xdpi / 25.4f );
	}

	private VideoActivity play( float offset, String name, boolean fromExpansionFile ) {
		VideoActivity.Call( host, offset, name, fromExpansionFile );
		return Samples.start( host, VideoActivity.class ).get();
	}

	@Test
	public void playsAnAssetInPortraitInItsWindowWithTheScreenOn() {
		// The top margin is the offset's share of the screen height less 43 mm: with heightPixels
		// 1000 and xdpi 160, that is 800 - 270 = 530.
		int top = (int) ( screen.heightPixels * 0.8f ) - millimetres( 43 );
		VideoActivity activity = play( 0.8f, PORTRAIT, false );

		assertEquals( STARTED, shadowOf( activity.player ).getState() );
		assertEquals( SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation() );
		RelativeLayout.LayoutParams window = (RelativeLayout.LayoutParams) activity.mVideoView.getLayoutParams();
		assertEquals( millimetres( 41 ), window.width );
		assertEquals( millimetres( 72 ), window.height );
		assertEquals( top, window.topMargin );
		assertNotEquals( 0, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON );

		// An offset of 0 keeps the one given before.
		window = (RelativeLayout.LayoutParams) play( 0, PORTRAIT, false ).mVideoView.getLayoutParams();
		assertEquals( top, window.topMargin );
	}

	@Test
	public void pausesWhileLeftAndReleasesThePlayerWhenDestroyed() {
		VideoActivity.Call( host, 0.8f, PORTRAIT, false );
		ActivityController<VideoActivity> controller = Samples.start( host, VideoActivity.class );
		MediaPlayer player = controller.get().player;

		// Leaving pauses the player and returning starts it again; only destroying the activity
		// releases it into END.
		controller.pause();
		assertEquals( PAUSED, shadowOf( player ).getState() );
		controller.resume();
		assertEquals( STARTED, shadowOf( player ).getState() );
		controller.pause().stop().destroy();
		assertEquals( END, shadowOf( player ).getState() );
	}

	@Test
	public void aMissingAssetPlaysNothing() {
		VideoActivity activity = play( 0.8f, "missing.mp4", false );

		// A missing asset leaves the player IDLE but does not finish the activity.
		assertEquals( IDLE, shadowOf( activity.player ).getState() );
		assertFalse( activity.isFinishing() );
	}

	@Test
	public void playsExpansionFileEntriesInPlaceThePatchOverTheMain() throws Exception {
		// The expansion library returns no file unless shared storage is mounted.
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
		int version = host.getPackageManager().getPackageInfo( host.getPackageName(), 0 ).versionCode;
		// The main file is named by the versionCode. Its INSTRUCTIONS entry holds text that
		// Samples does not describe, so only the patch file's entry, taking precedence, can reach
		// STARTED.
		Samples.writeExpansionFile( host, "main." + version, PORTRAIT, Samples.text( host, PORTRAIT ), INSTRUCTIONS, "stale\n" );
		Samples.writeExpansionFile( host, "patch.1", INSTRUCTIONS, Samples.text( host, INSTRUCTIONS ) );

		// Samples names a source by the text at the descriptor's offset, so STARTED shows that the
		// entry was opened in place inside its file.
		assertEquals( STARTED, shadowOf( play( 0.8f, PORTRAIT, true ).player ).getState() );
		assertEquals( STARTED, shadowOf( play( 0.8f, INSTRUCTIONS, true ).player ).getState() );
		VideoActivity activity = play( 0.8f, "missing.mp4", true );
		assertEquals( IDLE, shadowOf( activity.player ).getState() );
		assertFalse( activity.isFinishing() );
	}

	@Test
	public void givesTheBarHeightAsAFractionOfTheScreen() {
		// The bar is 29 mm, given as a fraction of the screen height.
		assertEquals( millimetres( 29 ) / (float) screen.heightPixels, VideoActivity.getRelativeBarHeight( host ), 1e-6f );
	}
}
