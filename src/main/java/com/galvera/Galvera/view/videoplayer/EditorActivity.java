package com.galvera.Galvera.view.videoplayer;

import android.os.Bundle;
import android.widget.VideoView;

import com.galvera.Galvera.session.RecorderHolder;
import com.galvera.Galvera.session.Session;
import com.galvera.Galvera.view.BaseGalveraActivity;

/**
 * The editor: plays the current session's screen recording. Back closes it with a result.
 */
public class EditorActivity extends BaseGalveraActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session session = RecorderHolder.getCurrentSession();
        VideoView video = new VideoView(this);
        video.setVideoPath(session.getFiles(session.getBestScreenFile()).get(0));
        setContentView(video);
        video.start();
    }

    @Override
    public void onBackPressed() {
        finishWithResult(RESULT_CANCELED, new Bundle());
    }
}
