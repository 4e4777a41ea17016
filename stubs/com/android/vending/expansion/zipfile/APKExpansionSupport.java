/*
 * Stand-in for Google Play's APK Expansion Zip library, which no registry serves here:
 * only the member that VideoActivity calls, written from that caller.
 */
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;

import android.content.Context;
import android.os.Environment;

public class APKExpansionSupport {

	// Where Google Play puts a package's expansion files on shared storage
	private static final String OBB_PATH = "/Android/obb/";

	// The main and patch expansion files of that version, the patch's entries over the main's;
	// null while shared storage is not mounted.
	public static ZipResourceFile getAPKExpansionZipFile( Context ctx, int mainVersion, int patchVersion ) throws IOException
	{
		if( !Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) )
		{
			return null;
		}
		String packageName = ctx.getPackageName();
		File obbDir = new File( Environment.getExternalStorageDirectory(), OBB_PATH + packageName );
		// Gives an empty file when neither file exists, where the library gives null.
		ZipResourceFile zipFile = new ZipResourceFile();
		zipFile.addExpansionFile( new File( obbDir, "main." + mainVersion + "." + packageName + ".obb" ) );
		zipFile.addExpansionFile( new File( obbDir, "patch." + patchVersion + "." + packageName + ".obb" ) );
		return zipFile;
	}
}
