/*
 * Shows one button per playable level and, on a tap, writes LEVEL_CLICKED to the default shared
 * preferences and starts UnblockMeActivity. onCreate only installs an empty vertical column, and
 * onResume refills it each time from LEVEL and gameEnd, so it depends on that column already
 * existing. This class reads LEVEL and gameEnd but never writes them.
 */
package sixbit.ir.apps.releasemotorbike;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The level screen and the app's start: one button per reached level. The saved LEVEL plays on,
 * and an earlier level is replayed through LEVEL_CLICKED, which GameSurface reads.
 */
public class LevelActivity extends Activity {
    private LinearLayout levelButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        levelButtons = new LinearLayout(this);
        levelButtons.setOrientation(LinearLayout.VERTICAL);
        setContentView(levelButtons);
    }

    /**
     * Built afresh each time the screen shows, so a level won meanwhile appears. Once gameEnd is
     * set, every level is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final SharedPreferences myPref1 = PreferenceManager.getDefaultSharedPreferences(this);
        final int savedLevel = myPref1.getInt("LEVEL", 1);
        boolean gameEnd = myPref1.getBoolean("gameEnd", false);
        Levels gameLevel = new Levels();
        // Cleared first, or each return to this screen would add a second set of buttons below the
        // first.
        levelButtons.removeAllViews();
        // With gameEnd the count comes from Levels: getLevel is empty past the sixth table entry,
        // so six buttons appear. The board size fields are still zero here, but only the list size
        // is used. Without gameEnd, LEVEL 3 gives buttons 1, 2 and 3.
        for (int i = 1; gameEnd ? gameLevel.getLevel(i).size() > 0 : i <= savedLevel; i++) {
            final int level = i;
            Button button = new Button(this);
            button.setText(String.valueOf(level));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 0 plays on from the saved LEVEL; any other level is a replay.
                    SharedPreferences.Editor myPrefsEd1 = myPref1.edit();
                    myPrefsEd1.putInt("LEVEL_CLICKED", level == savedLevel ? 0 : level);
                    // commit writes synchronously, so the value is stored before the game screen
                    // starts and reads it.
                    myPrefsEd1.commit();
                    startActivity(new Intent(LevelActivity.this, UnblockMeActivity.class));
                }
            });
            levelButtons.addView(button);
        }
    }
}
