/*
 * Runs InstructionsActivity under Robolectric with a shadowed media player, checking its landscape
 * full-size layout, its controls, how it resumes after recreation and its three ways to end. setUp
 * makes a plain host activity and registers the sample media. It then names the instructions video
 * through VideoActivity.Call and runs the activity that InstructionsActivity.Call starts. The
 * player's clock moves only when the main looper is idled, so the play helper advances playback by
 * whole seconds.
 */
package be.fenralin.cosmiclibrary;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.IDLE;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.MediaController;

@RunWith(RobolectricTestRunner.class)
public class InstructionsActivityTest {

	/**
	 * Kept so that a test can recreate the activity; activity is then reassigned from it, while
	 * player and controls still point at the first instance.
	 */
	private ActivityController<InstructionsActivity> controller;
	private InstructionsActivity activity;
	private MediaPlayer player;
	private MediaController controls;

	@Before
	public void setUp() throws Exception {
		Activity host = Robolectric.buildActivity( Activity.class ).setup().get();
		Samples.describe( host );
		// Names the video before InstructionsActivity opens; without a name its player stays IDLE,
		// as opensBeforeAnyVideoIsNamed shows.
		VideoActivity.Call( host, 0, Samples.INSTRUCTIONS, false );
		shadowOf( host ).getNextStartedActivity(); // the VideoActivity that Call starts is not run here
		InstructionsActivity.Call( host );
		controller = Samples.start( host, InstructionsActivity.class );
		activity = controller.get();
		player = activity.player;
		// The media controller is private, so it is read by reflection.
		controls = ReflectionHelpers.getField( activity, "mediaController" );
	}

	@Test
	public void opensBeforeAnyVideoIsNamed() {
		// As in a new process, where the game has not called VideoActivity yet
		ReflectionHelpers.setStaticField( VideoActivity.class, "_videoName", null );
		Activity host = Robolectric.buildActivity( Activity.class ).setup().get();
		InstructionsActivity.Call( host );
		assertEquals( IDLE, shadowOf( Samples.start( host, InstructionsActivity.class ).get().player ).getState() );
	}

	/**
	 * Idling the main looper for a span also moves the shadowed player's position: play( 5 )
	 * leaves it at 5000 ms or more.
	 */
	private static void play( int seconds ) {
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( seconds ) );
	}

	private void clickControl( String name ) {
		// The controller's buttons carry the platform's own ids, looked up by name in the android
		// package; idling afterwards runs what the click posts.
		controls.findViewById( Resources.getSystem().getIdentifier( name, "id", "android" ) ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
	}

	@Test
	public void playsFullSizeInLandscapeWithControls() {
		assertEquals( SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation() );
		ViewGroup.LayoutParams window = activity.mVideoView.getLayoutParams();
		assertEquals( MATCH_PARENT, window.width );
		assertEquals( MATCH_PARENT, window.height );
		assertEquals( STARTED, shadowOf( player ).getState() );
		assertTrue( controls.isShowing() );
	}

	@Test
	public void goesOnFromTheSavedPositionWhenRecreated() {
		play( 5 );
		int saved = activity.getCurrentPosition();

		activity = controller.recreate().get();

		// Five seconds give at least 5000 ms, and the recreated activity must not fall back before
		// that position.
		assertTrue( saved >= 5000 );
		assertTrue( activity.getCurrentPosition() >= saved );
	}

	@Test
	public void aTouchShowsControlsThatDriveThePlayer() {
		play( 5 );
		// The controls shown at start have hidden on their own timeout within these five seconds.
		assertFalse( controls.isShowing() );

		// Below the action bar, which takes the touches on it
		activity.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 160, 300, 0 ) );
		assertTrue( controls.isShowing() );

		int position = player.getCurrentPosition();
		clickControl( "ffwd" );
		// Fast-forward jumps 15000 ms, for example from 5000 to 20000.
		assertEquals( position + 15000, player.getCurrentPosition() );
		clickControl( "pause" );
		assertFalse( player.isPlaying() );
	}

	/**
	 * Every way to end must hide the controls, release the player into END and finish the
	 * activity.
	 */
	private void assertEnded() {
		assertFalse( controls.isShowing() );
		assertEquals( END, shadowOf( player ).getState() );
		assertTrue( activity.isFinishing() );
	}

	@Test
	public void endsWhenPlaybackCompletes() {
		// That is 61 seconds, one past the 60000 ms that Samples gives each sample, so playback
		// completes.
		play( Samples.DURATION / 1000 + 1 );
		assertEnded();
	}

	@Test
	public void endsOnBack() {
		activity.onBackPressed();
		assertEnded();
	}

	@Test
	public void endsOnBackOnTheShownControls() {
		// Sent straight to the shown controls rather than to the activity, and playback must still
		// end.
		controls.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		assertEnded();
	}
}
