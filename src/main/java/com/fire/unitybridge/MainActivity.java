/*
 * Creates the game's activity, publishes it in a static field that Utils.getUnityActivity reads,
 * and passes it to admanager.AdManager.init.
 */
package com.fire.unitybridge;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.fffme.xzqymnq.mi.R;

import admanager.AdManager;

/**
 * The game's activity. The Unity player is not rebuilt here: a plain view with the app's name
 * stands for it. The game calls admanager.AdManager, which this activity is handed to.
 */
public class MainActivity extends Activity {
    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so anything that reads Utils.getUnityActivity during the rest of onCreate
        // gets this activity.
        instance = this;
        TextView player = new TextView(this);
        player.setText(R.string.app_name);
        player.setGravity(Gravity.CENTER);
        setContentView(player);
        AdManager.init(this);
    }
}
