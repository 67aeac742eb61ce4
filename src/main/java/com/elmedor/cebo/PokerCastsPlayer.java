package com.elmedor.cebo;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the "PLAY_URL" extra, a local file path or a remote URL, in a VideoView that fills the
 * activity, and finishes when playback completes.
 */
public class PokerCastsPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        // A path without a scheme is opened as a file, a URL is streamed.
        videoView.setVideoPath(getIntent().getStringExtra("PLAY_URL"));
        videoView.start();
    }
}
