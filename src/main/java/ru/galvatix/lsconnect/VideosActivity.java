/*
 * Shows a fixed catalogue of fifteen videos in a grid. onCreate inflates the tab layout, makes the
 * settings button open SettingsActivity, then builds the catalogue with getVideos and hands it to
 * a VideosAdapter bound to the grid. Nothing is fetched or stored: every entry's id, stream path,
 * length label, thumbnail drawable and title is written into the code. The grid shows the entries
 * in the order of the add calls.
 */
package ru.galvatix.lsconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import ru.galvatix.lsconnect.adapter.VideosAdapter;
import ru.galvatix.lsconnect.data.Video;

/**
 * Holds the grid and its adapter between onCreate and the rest of the activity's life; the data
 * behind them is built once per onCreate and not changed afterward.
 */
public class VideosActivity extends Activity {

    /**
     * Looked up in onCreate after setContentView; null before that.
     */
    GridView videosGrid;
    /**
     * Created in onCreate over the list from getVideos and set on the grid straight away.
     */
    VideosAdapter adapter;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call, or those lookups return null and the listener or
        // adapter setup fails.
        setContentView(R.layout.tab_videos);

        // Inside the anonymous listener, plain this means the listener, so VideosActivity.this
        // supplies the Context the Intent needs.
        findViewById(R.id.buttonSettings).setOnClickListener(new OnClickListener() {
            public void onClick( View v ) {
                VideosActivity.this.startActivity(new Intent(VideosActivity.this, SettingsActivity.class));
            }
        });

        // The cast requires the layout's gridVideos view to be a GridView, otherwise a
        // ClassCastException ends onCreate here.
        videosGrid = (GridView) findViewById(R.id.gridVideos);

        // getVideos runs on every onCreate, so a recreated activity gets a fresh list rather than
        // reusing the old one.
        adapter = new VideosAdapter(this, getVideos());
        videosGrid.setAdapter(adapter);
    }

    /**
     * Builds a new mutable ArrayList on each call by filling one Video at a time, field by field,
     * then appending it. The position in the list is the grid position, so reordering the add
     * calls reorders the grid. videoLength is a display label and is not parsed. videoThumb holds
     * a drawable resource id, not an image.
     */
    private List<Video> getVideos() {

        List<Video> videos = new ArrayList<Video>();

        // Each entry follows the same pattern: create, set all five fields, add. A field left
        // unset stays at its Java default, null for strings and 0 for the thumbnail id.
        Video vid = new Video();
        vid.videoId = "ARjB2zCyrFw";
        vid.videoPath = "rtsp://v6.cache1.c.youtube.com/CjYLENy73wIaLQk-clZ6TuebIBMYDSANFEIJbXYtZ29vZ2xlSARSBXdhdGNoYLCWsK_z8YiHUQw=/0/0/0/video.3gp";
        vid.videoLength = "2:04 minutes";
        vid.videoThumb = R.drawable.video1;
        vid.videoName = "Introduction to LegalShield";

        videos.add(vid);

        Video vid1 = new Video();
        vid1.videoId = "lig4AwH9U4Y";
        vid1.videoPath = "rtsp://v5.cache6.c.youtube.com/CjYLENy73wIaLQl-fJczao0nqhMYDSANFEIJbXYtZ29vZ2xlSARSBXdhdGNoYLCWsK_z8YiHUQw=/0/0/0/video.3gp";
        vid1.videoLength = "3:31 minutes";
        vid1.videoThumb = R.drawable.video2;
        vid1.videoName = "How the Legal Plan Works";

        videos.add(vid1);

        Video vid2 = new Video();
        vid2.videoId = "iY9_OKIP9Js";
        vid2.videoPath = "rtsp://v5.cache6.c.youtube.com/CjYLENy73wIaLQl-fJczao0nqhMYDSANFEIJbXYtZ29vZ2xlSARSBXdhdGNoYLCWsK_z8YiHUQw=/0/0/0/video.3gp";
        vid2.videoLength = "3:53 minutes";
        vid2.videoThumb = R.drawable.video7;
        vid2.videoName = "How the IDT Plan Works";

        videos.add(vid2);

        Video vid3 = new Video();
        vid3.videoId = "9vYOtVANwv4";
        vid3.videoPath = "rtsp://v5.cache6.c.youtube.com/CjYLENy73wIaLQl-fJczao0nqhMYDSANFEIJbXYtZ29vZ2xlSARSBXdhdGNoYLCWsK_z8YiHUQw=/0/0/0/video.3gp";
        vid3.videoLength = "2:31 minutes";
        vid3.videoThumb = R.drawable.video8;
        vid3.videoName = "How the Small Biz Plan Works";

        videos.add(vid3);

        // From here videoPath is assigned before videoId; the fields are independent, so the order
        // of these assignments has no effect.
        Video vid4 = new Video();
        vid4.videoPath = "rtsp://v6.cache1.c.youtube.com/CjYLENy73wIaLQmOhaOaSHeDYBMYDSANFEIJbXYtZ29vZ2xlSARSBXdhdGNoYLCWsK_z8YiHUQw=/0/0/0/video.3gp";
        vid4.videoId = "s5WRZ4nD_zk";
        vid4.videoLength = "4:13 minutes";
        vid4.videoThumb = R.drawable.video3;
        vid4.videoName = "Provider Law Firms";

        videos.add(vid4);

        Video vid5 = new Video();
        vid5.videoPath = "rtsp://v5.cache4.c.youtube.com/CjYLENy73wIaLQlOi3auVY5GOBMYDSANFEIJbXYtZ29vZ2xlSARSBXdhdGNoYLCWsK_z8YiHUQw=/0/0/0/video.3gp";
        vid5.videoId = "OEaOVa52i04";
        vid5.videoLength = "4:55 minutes";
        vid5.videoThumb = R.drawable.video4;
        vid5.videoName = "Business Opportunity";

        videos.add(vid5);

        Video vid6 = new Video();
        vid6.videoPath = "rtsp://v2.cache7.c.youtube.com/CjYLENy73wIaLQmc85frd0UWlxMYDSANFEIJbXYtZ29vZ2xlSARSBXdhdGNoYLCWsK_z8YiHUQw=/0/0/0/video.3gp";
        vid6.videoId = "Q4rwJDxulfs";
        vid6.videoLength = "8:58 minutes";
        vid6.videoThumb = R.drawable.video5;
        vid6.videoName = "Compensation Video";

        videos.add(vid6);

        Video vid7 = new Video();
        vid7.videoPath = "rtsp://v8.cache5.c.youtube.com/CjYLENy73wIaLQlcG_toNY4KXxMYDSANFEIJbXYtZ29vZ2xlSARSBXdhdGNoYLCWsK_z8YiHUQw=/0/0/0/video.3gp";
        vid7.videoId = "5LDhlhwQZIU";
        vid7.videoLength = "6:25 minutes";
        vid7.videoThumb = R.drawable.video9;
        vid7.videoName = "Associate Story - Sam Carter:";

        videos.add(vid7);

        Video vid8 = new Video();
        vid8.videoPath = "rtsp://v8.cache5.c.youtube.com/CjYLENy73wIaLQlcG_toNY4KXxMYDSANFEIJbXYtZ29vZ2xlSARSBXdhdGNoYLCWsK_z8YiHUQw=/0/0/0/video.3gp";
        vid8.videoId = "T4z0TvAAB2I";
        vid8.videoLength = "4:58 minutes";
        vid8.videoThumb = R.drawable.video10;
        vid8.videoName = "Associate Story - Jordan Reyes:";

        videos.add(vid8);

        Video vid9 = new Video();
        vid9.videoPath = "rtsp://v8.cache5.c.youtube.com/CjYLENy73wIaLQlcG_toNY4KXxMYDSANFEIJbXYtZ29vZ2xlSARSBXdhdGNoYLCWsK_z8YiHUQw=/0/0/0/video.3gp";
        vid9.videoId = "WzNgNVPVuZQ";
        vid9.videoLength = "4:49 minutes";
        vid9.videoThumb = R.drawable.video11;
        vid9.videoName = "Associate Story - Chris Holland:";

        videos.add(vid9);

        Video vid10 = new Video();
        vid10.videoPath = "rtsp://v8.cache5.c.youtube.com/CjYLENy73wIaLQlcG_toNY4KXxMYDSANFEIJbXYtZ29vZ2xlSARSBXdhdGNoYLCWsK_z8YiHUQw=/0/0/0/video.3gp";
        vid10.videoId = "t1LqMxGjZrc";
        vid10.videoLength = "6:12 minutes";
        vid10.videoThumb = R.drawable.video12;
        vid10.videoName = "Associate Story - Taylor Brooks:";

        videos.add(vid10);

        Video vid11 = new Video();
        vid11.videoPath = "rtsp://v8.cache5.c.youtube.com/CjYLENy73wIaLQlcG_toNY4KXxMYDSANFEIJbXYtZ29vZ2xlSARSBXdhdGNoYLCWsK_z8YiHUQw=/0/0/0/video.3gp";
        vid11.videoId = "krOB-NarGoU";
        vid11.videoLength = "7:14 minutes";
        vid11.videoThumb = R.drawable.video13;
        vid11.videoName = "Associate Story - Jamie Ellis:";

        videos.add(vid11);

        Video vid12 = new Video();
        vid12.videoPath = "rtsp://v8.cache5.c.youtube.com/CjYLENy73wIaLQlcG_toNY4KXxMYDSANFEIJbXYtZ29vZ2xlSARSBXdhdGNoYLCWsK_z8YiHUQw=/0/0/0/video.3gp";
        vid12.videoId = "zTz14bGskBo";
        vid12.videoLength = "3:52 minutes";
        vid12.videoThumb = R.drawable.video14;
        vid12.videoName = "Associate Story - Robin Hayes:";

        videos.add(vid12);

        Video vid13 = new Video();
        vid13.videoPath = "rtsp://v8.cache5.c.youtube.com/CjYLENy73wIaLQlcG_toNY4KXxMYDSANFEIJbXYtZ29vZ2xlSARSBXdhdGNoYLCWsK_z8YiHUQw=/0/0/0/video.3gp";
        vid13.videoId = "O-bOQbqFRZs";
        vid13.videoLength = "5:34 minutes";
        vid13.videoThumb = R.drawable.video15;
        vid13.videoName = "Associate Story - Whitfield:";

        videos.add(vid13);

        Video vid14 = new Video();
        vid14.videoPath = "rtsp://v8.cache5.c.youtube.com/CjYLENy73wIaLQlcG_toNY4KXxMYDSANFEIJbXYtZ29vZ2xlSARSBXdhdGNoYLCWsK_z8YiHUQw=/0/0/0/video.3gp";
        vid14.videoId = "n-iFRvHu-4A";
        vid14.videoLength = "4:30 minutes";
        vid14.videoThumb = R.drawable.video16;
        vid14.videoName = "Associate Story - Casey Monroe:";

        videos.add(vid14);

        // Always returns exactly fifteen entries, never an empty list; the caller owns the list
        // and may change it.
        return videos;

    }

}
