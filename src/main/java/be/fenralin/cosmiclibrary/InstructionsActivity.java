package be.fenralin.cosmiclibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class InstructionsActivity extends VideoActivity{

	
	private static final String TAG = "INSTRUCTIONS_ACTIVITY";
	
	public static void Call( Activity inActivity )
	{
		Intent myIntent = new Intent(inActivity, InstructionsActivity.class);
		inActivity.startActivity(myIntent);
	}
	
	@Override
	protected void onCreate( Bundle inSavedInstanceState ) {
		
		// Set before super.onCreate so the base class setup already sees this value.
		key = -1;
		super.onCreate(inSavedInstanceState);
		
		if( inSavedInstanceState != null )
		{
			// Restores the playback position saved on rotation or process recreation; the default
			// is 0 when no "pos" was saved. onPrepared seeks the player there before it starts.
			seeker = inSavedInstanceState.getInt( "pos", 0 );
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("pos", getCurrentPosition());
	}

	@Override
	public void onConfigurationChanged( Configuration inNewConfig )
	{
		super.onConfigurationChanged( inNewConfig );
	}
	
}
