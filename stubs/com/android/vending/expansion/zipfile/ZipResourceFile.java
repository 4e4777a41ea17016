/*
 * Stand-in for Google Play's APK Expansion Zip library, which no registry serves here:
 * only the member that VideoActivity calls, written from that caller; commons-compress reads the zip.
 */
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

public class ZipResourceFile {

	// Where an entry's data lies in its expansion file; only stored entries can be read in place.
	private static final class Entry {
		final File mFile;
		final boolean mStored;
		final long mOffset;
		final long mLength;

		Entry( File file, ZipArchiveEntry entry ) {
			mFile = file;
			mStored = entry.getMethod() == ZipEntry.STORED;
			mOffset = entry.getDataOffset();
			mLength = entry.getSize();
		}
	}

	private final HashMap<String, Entry> mEntries = new HashMap<String, Entry>();

	// Adds the entries of an expansion file that exists over those added before it.
	void addExpansionFile( File file ) throws IOException
	{
		if( !file.isFile() )
		{
			return;
		}
		try( ZipFile zip = ZipFile.builder().setFile( file ).get() ) {
			for( ZipArchiveEntry entry : Collections.list( zip.getEntries() ) ) {
				mEntries.put( entry.getName(), new Entry( file, entry ) );
			}
		}
	}

	// A descriptor over the entry's data in its expansion file; null when no file holds the entry
	// or it is compressed.
	public AssetFileDescriptor getAssetFileDescriptor( String assetPath )
	{
		Entry entry = mEntries.get( assetPath );
		if( entry == null || !entry.mStored )
		{
			return null;
		}
		try {
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open( entry.mFile, ParcelFileDescriptor.MODE_READ_ONLY );
			return new AssetFileDescriptor( pfd, entry.mOffset, entry.mLength );
		} catch( FileNotFoundException e ) {
			return null;
		}
	}
}
