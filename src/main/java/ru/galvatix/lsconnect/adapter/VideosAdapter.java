/*
 * Fills one grid cell per Video with its thumbnail, length and name. A tap opens the YouTube app
 * by video id when that app can resolve the intent. Otherwise the tap starts PlayVideoActivity
 * with the video path as an extra.
 */
package ru.galvatix.lsconnect.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeIntents;

import java.util.List;

import ru.galvatix.lsconnect.PlayVideoActivity;
import ru.galvatix.lsconnect.R;
import ru.galvatix.lsconnect.data.Video;

public class VideosAdapter extends ArrayAdapter<Video> {

	public VideosAdapter(Context context, List<Video> videoList) {
		super(context, 0, videoList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_videos, null);
			// The listener is attached only when a view is first inflated. It reads the Video from
			// the view's tag at click time.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Video vid = (Video)v.getTag();
					if (YouTubeIntents.canResolvePlayVideoIntent(getContext())) {
						// The two true arguments ask for fullscreen playback and for the player to
						// close when the video ends.
						Intent playVideo = YouTubeIntents.createPlayVideoIntentWithOptions(getContext(), vid.videoId, true, true);
						getContext().startActivity(playVideo);
					} else {
						Intent playVideo = new Intent(getContext(), PlayVideoActivity.class);
						playVideo.putExtra(PlayVideoActivity.EXTRA_VIDEOPATH, vid.videoPath);
						getContext().startActivity(playVideo);
					}
				}
			});
		}
		
		ImageView videoThumb = (ImageView)convertView.findViewById(R.id.imageVideo);
		TextView textLength = (TextView)convertView.findViewById(R.id.textLenght);
		TextView textName = (TextView)convertView.findViewById(R.id.textVideoName);
		
		videoThumb.setImageResource(getItem(position).videoThumb);
		textLength.setText(getItem(position).videoLength);
		textName.setText(getItem(position).videoName);
		
		// Re-tagging on every bind points the single listener at this position's video.
		convertView.setTag(getItem(position));
		return convertView;
	}
}
