/*
 * Converts fixed physical sizes of 41 by 72 millimetres into units of a 1080 by 1920 reference
 * frame, scaled by the current activity's screen size. One shared instance holds the context and
 * screen size that setCurrentActivity records, and both getters read them.
 */
package be.fenralin.cosmiclibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;

public class Resizer {
	
	private static final float UNITY_WIDTH = 1080F;
	private static final float UNITY_HEIGHT = 1920F;
	private static final int VIDEO_WIDTH = 41;
	private static final int VIDEO_HEIGHT = 72;
	
	
	private Context mContext = null;
	private float mActWidth = 0;
	private float mActHeight = 0;
	
	private static Resizer m_instance;
	/**
	 * Creates the single instance on first use and returns the same one on every later call.
	 */
	public static Resizer instance()
	{
		if( m_instance == null )
		{
			m_instance = new Resizer();
		}
		return m_instance;
	}
	
	/**
	 * Must run before either getter. Otherwise mContext is null and the width stays 0, so 0 * 1080
	 * / 0 is NaN, which casts to 0.
	 */
	public void setCurrentActivity( Activity inActivity )
	{
		mContext = inActivity.getBaseContext();
		
		Display display = inActivity.getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);
		
		mActWidth = screenSize.x;
		mActHeight = screenSize.y;
	}
	
	public int getHologramVideoWidth()
	{
		int pxWidth = 0;
		if( mContext != null )
		{
			pxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, VIDEO_WIDTH, mContext.getResources().getDisplayMetrics());
		}
		// Maps pixels onto the 1080-wide reference. For example, 600 px on a 720 px wide screen
		// gives 600 * 1080 / 720 = 900.
		return (int) ((pxWidth * UNITY_WIDTH) / mActWidth);
	}
	
	public int getHologramVideoHeight()
	{
		int pxHeight = 0;
		if( mContext != null )
		{
			pxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, VIDEO_HEIGHT, mContext.getResources().getDisplayMetrics());
		}
		
		return (int) ((pxHeight * UNITY_HEIGHT) / mActHeight);
	}
}
