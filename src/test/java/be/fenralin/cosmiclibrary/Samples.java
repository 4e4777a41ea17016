package be.fenralin.cosmiclibrary;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

// The test assets' videos are a few bytes of text each: Robolectric's media player decodes nothing.
// A data source is named by the text at its offset, so only a sample read in place plays.
final class Samples {

	static final String PORTRAIT = "xwing.mp4";
	static final String INSTRUCTIONS = "instructions.mp4";
	static final int DURATION = 60000;

	static void describe( Context context ) throws IOException
	{
		// Set before any player opens a descriptor, so each source is keyed by the text found at
		// its offset.
		DataSource.setFileDescriptorTransform( Samples::textAt );
		List<DataSource> samples = Arrays.asList( DataSource.toDataSource( text( context, PORTRAIT ) ),
				DataSource.toDataSource( text( context, INSTRUCTIONS ) ) );
		// Each sample lasts 60000 ms and prepares at once; any other source gets no media info.
		ShadowMediaPlayer.setMediaInfoProvider( source -> samples.contains( source ) ? new MediaInfo( DURATION, 0 ) : null );
	}

	static String text( Context context, String name ) throws IOException
	{
		try( InputStream in = context.getAssets().open( name ) ) {
			return new String( in.readAllBytes(), UTF_8 );
		}
	}

	private static String textAt( FileDescriptor fd, long offset )
	{
		// Only 64 bytes are read, so a sample's first line must fit in them.
		ByteBuffer bytes = ByteBuffer.allocate( 64 );
		try {
			new FileInputStream( fd ).getChannel().read( bytes, offset );
		} catch( IOException e ) {
			throw new UncheckedIOException( e );
		}
		String text = new String( bytes.array(), 0, bytes.position(), UTF_8 );
		// Keeps everything up to and including the first newline, or nothing if there is none; an
		// asset therefore matches its key only if it is one line ending in a newline.
		return text.substring( 0, text.indexOf( '\n' ) + 1 );
	}

	// An expansion file where Google Play puts it, holding stored assets/<name> entries: names and texts in pairs.
	static void writeExpansionFile( Context context, String file, String... namesAndTexts ) throws IOException
	{
		File dir = new File( Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName() );
		dir.mkdirs();
		try( ZipArchiveOutputStream zip = new ZipArchiveOutputStream( new File( dir, file + "." + context.getPackageName() + ".obb" ) ) ) {
			// Stored, not deflated: ZipResourceFile gives no descriptor for compressed entries.
			zip.setMethod( ZipArchiveOutputStream.STORED );
			for( int i = 0; i < namesAndTexts.length; i += 2 ) {
				zip.putArchiveEntry( new ZipArchiveEntry( "assets/" + namesAndTexts[i] ) );
				zip.write( namesAndTexts[i + 1].getBytes( UTF_8 ) );
				zip.closeArchiveEntry();
			}
		}
	}

	// Runs the next activity that the host started and nothing has run yet, as Android would.
	static <T extends Activity> ActivityController<T> start( Activity host, Class<T> type )
	{
		Intent intent = shadowOf( host ).getNextStartedActivity();
		// Fails here if the host started some other activity; with none started, intent is null
		// and this throws.
		assertEquals( type.getName(), intent.getComponent().getClassName() );
		return Robolectric.buildActivity( type, intent ).setup();
	}
}
