/*
 * Stand-in for YouTubeIntents of the YouTube Android Player API, which no registry here serves.
 * It holds only the two calls that VideosAdapter makes: the play intent for a video, aimed at the
 * YouTube app, and whether an installed app handles it.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {

	private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

	public static boolean canResolvePlayVideoIntent(Context context) {
		Intent intent = createPlayVideoIntentWithOptions(context, "", false, false);
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public static Intent createPlayVideoIntentWithOptions(Context context, String videoId, boolean fullscreen, boolean finishOnEnd) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId))
				.setPackage(YOUTUBE_PACKAGE)
				.putExtra("fullscreen", fullscreen)
				.putExtra("finish_on_end", finishOnEnd);
	}
}
