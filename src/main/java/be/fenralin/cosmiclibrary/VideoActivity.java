/*
 * Plays one video from either the expansion zip or the app assets, drawing it on a VideoView's
 * surface through a separately created MediaPlayer. Call stores the name, offset and source flag
 * in static fields, and onCreate reads them to choose orientation and layout, open the file and
 * prepare the player asynchronously. onPrepared attaches the surface, seeks to the saved position
 * and starts playback. Back presses and completion both go through FinishMovieAndScene, which
 * releases the player and finishes. The activity is also the MediaPlayerControl behind the
 * controller, so those methods delegate to the player.
 */
package be.fenralin.cosmiclibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

public class VideoActivity extends Activity implements
			MediaPlayer.OnCompletionListener, MediaController.MediaPlayerControl,
			MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {

	private static final String TAG = "path name: ";
	/**
	 * Video size in millimetres, converted to pixels with applyDimension for the portrait layout.
	 */
	private static final int VIDEO_WIDTH = 41;
	private static final int VIDEO_HEIGHT = 72;
	/**
	 * Also in millimetres: the amount subtracted from the top offset, and the bar height used by
	 * getRelativeBarHeight.
	 */
	private static final int distanceBarToColorWindow = 43;
	private static final int starWarsBarHeight = 19+10; 
	/**
	 * Static, so these outlive each activity instance and keep the values from the latest Call.
	 */
	private static String _videoName;
	protected VideoView mVideoView;
	private MediaController mediaController;
	private static Boolean LoadFromOOB = true;
	private static Activity UnityActivity = null;
	SurfaceHolder holder;
	MediaPlayer player;
	private Handler handler = new Handler();

	// Position of the video
	protected int seeker = 0;
	// Whether onPause paused the player, so that onResume starts it again
	private boolean wasPlaying = false;
	public int key = 2;
	protected static float videoOffset = 0.0f;

	// Finishes the video when the back key reaches the controller
	class StarWarsMediaController extends MediaController {

		/**
		 * The activity is passed as the context, which lets dispatchKeyEvent cast getContext()
		 * back to VideoActivity.
		 */
		public StarWarsMediaController(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// While the controller has focus, back reaches this method instead of the activity's
			// onBackPressed, so it has to end the video here too.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
				Log.i(TAG, "-*-*-*-* On Back Pressed from mediacontroller -*-*-**-*-* " );
				try {
					((VideoActivity)this.getContext()).FinishMovieAndScene();	
				} 
				catch ( Exception exc ) {
					Log.i(TAG, "-*-*-*-* On Back Pressed error -*-*-**-*-* " + exc );
					Log.i(TAG, "-*-*-*-* On Back Pressed error stack trace -*-*-**-*-* \n " + exc.getStackTrace() );
				}
			}
			return super.dispatchKeyEvent(event);
		}
	}
	
	public static void Call( Activity inActivity, float inVideoOffset, String inVideoName, boolean inLoadFromOOB )
	{
		// Only positive offsets are stored. A later call with 0 or less keeps the previous offset.
		if (inVideoOffset > 0.0f)
		{
			videoOffset = inVideoOffset;
		}
		Intent myIntent = new Intent(inActivity, VideoActivity.class);
		inActivity.startActivity(myIntent);
		_videoName = inVideoName;
		UnityActivity = inActivity;
		LoadFromOOB = inLoadFromOOB;
	}

	// trying to determine the size of the floating bar at the top of the screen during game
	public static float getRelativeBarHeight(Activity inActivity)
	{
		// Returns the bar height as a fraction of screen height. For example, if 29 mm is 460 px
		// on a 1920 px screen, the result is 460 / 1920, about 0.24.
		int activityUILength_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, starWarsBarHeight, inActivity.getResources().getDisplayMetrics());
		
		Display display = inActivity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return (float)activityUILength_pixels / size.y;
	}

	
	public int getAbsoluteVideoOffset(float inVideoOffset)
	{
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Turns the fraction into pixels, then subtracts 43 mm. For example, 1920 * 0.5 = 960
		// minus 680 px gives 280. A fraction of 0.2 gives 384 - 680, which is clamped to 0.
		int offset = (int) ( size.y * inVideoOffset );
		offset -= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, distanceBarToColorWindow, getResources().getDisplayMetrics());
		if( offset < 0 ) offset = 0;
		return offset;
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.i(TAG, "-*-*-*-* create started ");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video);
		
		RelativeLayout.LayoutParams videoParams;

		mVideoView = findViewById(R.id.Surface_View);

		holder = mVideoView.getHolder();
		// The player is created by hand rather than given to the VideoView. onPrepared draws it on
		// this holder's surface.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		player = new MediaPlayer();
		player.setOnPreparedListener(this);

		mediaController = new StarWarsMediaController(this);
		player.setOnCompletionListener(this);
		player.setOnInfoListener(this);
		

		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch ( PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The version code is passed with 1 to the expansion zip lookup to locate the main
		// expansion file.
		int version = pInfo.versionCode;

		// Any name containing "instructions" gets the landscape, full-window layout with a media
		// controller. Every other name gets a fixed-size portrait layout.
		if ( _videoName != null && _videoName.contains("instructions") )
		{
			// horizontal
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );

			Log.i(TAG, "-*-*-*-* instructions video -*-*-**-*-* ");

			if( LoadFromOOB )
			{
				try {
					ZipResourceFile expansionFile = APKExpansionSupport
							.getAPKExpansionZipFile(this, version, 1);

					Log.i(TAG, "-*-*-*-* opened expansion file: "
							+ expansionFile + " from " + VideoActivity.this);

					AssetFileDescriptor mAFD = expansionFile
							.getAssetFileDescriptor("assets/" + _videoName);

					// A failure here is only logged. The player then never becomes prepared, so
					// onPrepared and playback never run.
					player.setDataSource(mAFD.getFileDescriptor(),
							mAFD.getStartOffset(), mAFD.getLength());

					player.prepareAsync();
					mAFD.close();

				} catch (Exception exc) {
					Log.i(TAG, "-*-*-*-* Failed to open instructions: " + exc);
				}
			}
			else
			{
				try {
					Log.i(TAG, "-*-*-*-* trying to open: " + _videoName );
					AssetFileDescriptor afd = getAssets().openFd( _videoName );
					player.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
					player.prepareAsync();
					afd.close();
				} catch( Exception exc ) {
					Log.i(TAG, "-*-*-*-* Failed to open Xwing: " + exc );
				}
			}
			
			// Fills the parent and centres the video.
			videoParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
			videoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			videoParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mVideoView.setLayoutParams(videoParams);
		}
		else
		{
			// portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			if( LoadFromOOB )
			{
				try {
					ZipResourceFile expansionFile = APKExpansionSupport
							.getAPKExpansionZipFile(this, version, 1);

					Log.i(TAG, "-*-*-*-* opened expansion file: "
							+ expansionFile + " from " + VideoActivity.this);

					AssetFileDescriptor mAFD = expansionFile
							.getAssetFileDescriptor("assets/" + _videoName);

					player.setDataSource(mAFD.getFileDescriptor(),
							mAFD.getStartOffset(), mAFD.getLength());

					player.prepareAsync();
					mAFD.close();

				} catch (Exception exc) {
					Log.i(TAG, "-*-*-*-* Failed to open instructions: " + exc);
				}				
			}
			else
			{
				try {
					Log.i(TAG, "-*-*-*-* trying to open: " + _videoName );
					AssetFileDescriptor afd = getAssets().openFd( _videoName );
					player.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
					player.prepareAsync();
					afd.close();
				} catch( Exception exc ) {
					Log.i(TAG, "-*-*-*-* Failed to open Xwing: " + exc );
				}
			}

			// Fixed 41 by 72 mm, pinned to the top and pushed down by the offset from Call.
			videoParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			videoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			videoParams.topMargin = getAbsoluteVideoOffset(videoOffset);
			{
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, VIDEO_WIDTH, getResources().getDisplayMetrics());
				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, VIDEO_HEIGHT, getResources().getDisplayMetrics());
				videoParams.width = width;
				videoParams.height = height;
			}
			mVideoView.setLayoutParams(videoParams);

		}
		mVideoView.requestFocus();
		// Places the video surface above the activity window so it is not hidden behind it.
		mVideoView.setZOrderOnTop(true);
		mVideoView.setVisibility(View.VISIBLE);

		// Keeps the screen on during playback. onStop clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onBackPressed () {
		Log.i(TAG, "-*-*-*-* On Back Pressed -*-*-**-*-* " );
		
		try {
			FinishMovieAndScene();	
		} 
		catch ( Exception exc ) {
			Log.i(TAG, "-*-*-*-* On Back Pressed error -*-*-**-*-* " + exc );
			Log.i(TAG, "-*-*-*-* On Back Pressed error stack trace -*-*-**-*-* \n " + exc.getStackTrace() );
		}

	}
	
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(TAG, "-*-*-*-* On completion entered -*-*-**-*-* ");
        FinishMovieAndScene();
    }
	
	@Override
	public void onPause() {
		super.onPause();

		// Remember the position
		if (mVideoView.getCurrentPosition() > seeker) {
			seeker = mVideoView.getCurrentPosition();
		}
		// The player is paused while the activity is left, and released if it is destroyed
		wasPlaying = player != null && player.isPlaying();
		// wasPlaying records whether this pause stopped the player, so onResume restarts only a
		// video that was running.
		if( wasPlaying ) player.pause();
	}

	@Override
	protected void onDestroy() {
		// Back and completion have released the player already
		if( player != null ) player.release();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Call the show method on the MediaController
		mediaController.show();
		// Shows the controller on any touch. Returning false leaves the event unconsumed.
		return false;
	}

	@Override
	protected void onStop() {

		Log.i(TAG, "-*-*-*-* On stop -*-*-**-*-* ");

		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onStop();
	}

	/**
	 * Hides the controller and nulls it, so a second call skips that step. The player is stopped
	 * only if playing, then reset, released and nulled, so onDestroy's release is skipped. The
	 * activity finishes last.
	 */
	private void FinishMovieAndScene() {
		Log.i(TAG, "-*-*-*-* FinishMovieAndScene-*-*-**-*-* " );
		if( mediaController != null ) {
			Log.i(TAG, "-*-*-*-* On Media controller is not 0 -*-*-**-*-* " );
			if( mediaController.isShowing()) {
				mediaController.hide();
				Log.i(TAG, "-*-*-*-* On Media controller is now hidden -*-*-**-*-* " );
			}
			
			mediaController = null;
			Log.i(TAG, "-*-*-*-* On Media controller is now 0 -*-*-**-*-* " );
		}
		
		if( player != null ) {
			Log.i(TAG, "-*-*-*-* On player is not 0 -*-*-**-*-* " );
			if( player.isPlaying() ) {
				Log.i(TAG, "-*-*-*-* On player was  not playing -*-*-**-*-* " );
				player.stop();
				Log.i(TAG, "-*-*-*-* On player is now not playing -*-*-**-*-* " );
			}
			
			player.reset();
			Log.i(TAG, "-*-*-*-* On player is now reset -*-*-**-*-* " );
			player.release();
			Log.i(TAG, "-*-*-*-* On player is now released -*-*-**-*-* " );
			player = null;
			Log.i(TAG, "-*-*-*-* On player is now null -*-*-**-*-* " );
		}
		finish();
	}

	@Override
	public void finish()
	{
		Log.i(TAG, "-*-*-*-* FINISHED -*-*-**-*-* ");
		
		super.finish();

		Log.i(TAG, "-*-*-*-* The end -*-*-**-*-* ");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * These MediaPlayerControl methods forward to player. They rely on it being non-null, which
	 * holds from onCreate until FinishMovieAndScene.
	 */
	@Override
	public void start() {
		player.start();
	}

	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public int getDuration() {
		return player.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		player.seekTo(pos);

	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// Always 0, because playback comes from a local file descriptor and no buffering is
		// reported.
		return 0;
	}

	@Override
	public boolean canPause() {
		// Returning true lets the controller show its pause and seek buttons.
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Info events are only logged. Returning true marks them as handled.
		Log.i(TAG, "-*-*-*-* OnInfoListener: " + what);
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		try {
			// The surface has to be attached before start so that frames reach the VideoView.
			player.setDisplay(holder);

			Log.d(TAG, "onPrepared");
			
			if( _videoName.contains("instructions") )
			{
				// Only the instructions video gets a working controller, anchored to the layout's
				// video_layout view.
				mediaController.setMediaPlayer(this);
				mediaController.setAnchorView(findViewById(R.id.video_layout));

				// Posted to the handler, so the controller is shown after this callback returns,
				// on the thread that owns the handler.
				handler.post(new Runnable() {
					public void run() {
						mediaController.setEnabled(true);
						mediaController.show();
					}
				});

			}
			Log.i(TAG, "-*-*-*-* media player loaded starting now");
			// A player can only seek once prepared: this is where a restored position is applied.
			seekTo(seeker);
			start();
		}
		catch( Exception exc ) {
			Log.i(TAG, "-*-*-*-*error during preparing: " + exc );
		}
	}

	@Override
	public void onResume() {
		Log.i(TAG, "-*-*-*-* Resuming");

		super.onResume();
		// Restarts only if onPause paused a playing video. After FinishMovieAndScene, onPause
		// records false because player is null.
		if( wasPlaying ) player.start();

	}

}
