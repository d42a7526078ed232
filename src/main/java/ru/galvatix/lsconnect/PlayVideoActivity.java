/*
 * Plays a video from the URI string passed in the EXTRA_VIDEOPATH intent extra, with standard
 * media controls and the screen kept on, and starts playback automatically once the player is
 * prepared.
 */
package ru.galvatix.lsconnect;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.HashMap;

public class PlayVideoActivity extends Activity {

	public static final String EXTRA_VIDEOPATH = "videopath";
	VideoView videoView;
	MediaController videoController;
	HashMap<Integer, String> sizes = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_playvideo);
		
		// creating a media controller
		videoView = (VideoView) findViewById(R.id.videoView);
		videoController = new MediaController(this);

		// keep the screen on during playback
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		videoView.setMediaController(videoController);
		videoController.setAnchorView(videoView);
	
		// Playback starts only after preparation, because setVideoURI loads the media
		// asynchronously.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				videoView.start();
			}
		});
		// get url				
		String videoPath = getIntent().getStringExtra(EXTRA_VIDEOPATH); 
		// Setting the URI starts preparation, which fires the listener above; that is why the
		// listener is registered first.
		videoView.setVideoURI(Uri.parse(videoPath));
			
	}
}
