package com.priralin.apps.scan_latam_an.utils.video360;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import com.priralin.apps.scan_latam_an.R;
import com.priralin.apps.scan_latam_an.activities.DisneyScanActivity;

/**
 * Plays the video whose URI is the intent's data, looping, until back closes the screen. The 360
 * rendering belongs to the VR SDK, which is not part of the app, so the platform VideoView plays it
 * flat.
 */
public class VideoActivity extends DisneyScanActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.start();
            }
        });
        videoView.setVideoURI(getIntent().getData());
    }
}
