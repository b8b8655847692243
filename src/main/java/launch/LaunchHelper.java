/*
 * Turns an activity's window full screen: the window flag hides the status bar, and the decor
 * view's UI flags hide the navigation bar as well.
 */
package launch;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class LaunchHelper {
    /**
     * Lays the splash out over the whole screen, with the status and navigation bars hidden.
     */
    public static void init(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // IMMERSIVE_STICKY lets a swipe bring the bars back only briefly, without clearing the
        // hide flags.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
