/*
 * Keeps the Activity passed to init and starts view intents from it, so init must come before
 * either browse method.
 */
package androidx.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.URI;
import java.net.URL;

public class Browser
{
	private static Activity activity;

	public static void init(Activity activity)
	{
		Browser.activity = activity;
	}

	public static void browseMusic()
	{
		activity.startActivity(new Intent(
				"com.android.music.PLAYBACK_VIEWER"));
	}

	public static void browseWeb(String web)
	{
		try
		{
			// web becomes the host of an http URL with an empty path; any exception here or from
			// startActivity is silently dropped.
			URL url = new URL("http", web, "");
			URI uri = url.toURI();

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(uri.toASCIIString()));
			activity.startActivity(intent);
		}
		catch (Exception e)
		{
			// do nothing...
		}
	}
}
