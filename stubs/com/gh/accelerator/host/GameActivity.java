package com.gh.accelerator.host;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;

/**
 * Stand-in for the game's screen (the example host): the launcher activity, holding the
 * SurfaceView a game draws on.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new SurfaceView(this));
    }
}
