package be.fenralin.cosmiclibrary;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.RelativeLayout;

// The Unity game's part, which is not rebuilt here: its scripts call the plug-in's entries from the
// game's own activity. Started by the README's command, left out of the default test run:
// mvn -q test -Dtest=UnityCallerExample -Dvideo=xwing.mp4 -Doffset=0.5 -Doob=false
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone, as the game is laid out for
public class UnityCallerExample {

	@Test
	public void playsAsTheGameCallsIt() throws Exception {
		// Sends the plug-in's Log output to the console alongside the printed results.
		ShadowLog.stream = System.out;
		String video = System.getProperty( "video", Samples.PORTRAIT );
		float offset = Float.parseFloat( System.getProperty( "offset", "0.5" ) );
		boolean oob = Boolean.parseBoolean( System.getProperty( "oob", "false" ) );

		Activity game = Robolectric.buildActivity( Activity.class ).setup().get();
		Samples.describe( game );
		if( oob )
		{
			// Where Google Play puts the expansion file on a device
			ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
			// Only an asset can be copied into the expansion file; any other name is left out and
			// plays nothing.
			if( Arrays.asList( game.getAssets().list( "" ) ).contains( video ) )
			{
				int version = game.getPackageManager().getPackageInfo( game.getPackageName(), 0 ).versionCode;
				Samples.writeExpansionFile( game, "main." + version, video, Samples.text( game, video ) );
			}
		}

		VideoActivity.Call( game, offset, video, oob );
		playToTheEnd( Samples.start( game, VideoActivity.class ).get() );
		InstructionsActivity.Call( game );
		playToTheEnd( Samples.start( game, InstructionsActivity.class ).get() );

		// Resizer gives 0 for both sizes until an activity is set.
		Resizer.instance().setCurrentActivity( game );
		System.out.println( "hologram video: " + Resizer.instance().getHologramVideoWidth() + " x "
				+ Resizer.instance().getHologramVideoHeight() + " in 1080x1920 units; bar height: "
				+ VideoActivity.getRelativeBarHeight( game ) + " of the screen" );
	}

	private static void playToTheEnd( VideoActivity activity ) {
		// The cast holds only while the video view sits in a RelativeLayout.
		RelativeLayout.LayoutParams window = (RelativeLayout.LayoutParams) activity.mVideoView.getLayoutParams();
		System.out.println( activity.getClass().getSimpleName() + " started: orientation " + activity.getRequestedOrientation()
				+ ", video " + activity.mVideoView.getWidth() + " x " + activity.mVideoView.getHeight() + " at top margin " + window.topMargin );
		// Read before idling, because the player stops once playback completes.
		boolean played = activity.player.isPlaying();
		// One second past the 60000 ms sample, so completion fires and the activity can finish.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( Samples.DURATION + 1000 ) );
		System.out.println( activity.getClass().getSimpleName() + " played: " + played + ", finished: " + activity.isFinishing() );
	}
}
