/*
 * Shows a game board. Each onCreate builds a new GameSurface over the whole window, with this
 * activity as its context.
 */
package sixbit.ir.apps.releasemotorbike;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game screen: the whole screen is one GameSurface, which plays the level that the saved
 * progress or the level screen picks.
 */
public class UnblockMeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new GameSurface(this));
    }
}
