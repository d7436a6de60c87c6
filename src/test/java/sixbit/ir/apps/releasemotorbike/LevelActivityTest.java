/*
 * Robolectric tests of the level screen, run against the same default shared preferences the
 * activity reads. The helpers find the button column as the first child of the content frame and
 * join the button texts, so they break if LevelActivity's layout changes. One test checks which
 * buttons appear before and after gameEnd. The other checks the LEVEL_CLICKED value each tap
 * writes, and that the tap starts the game screen.
 */
package sixbit.ir.apps.releasemotorbike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static ViewGroup buttons(Activity activity) {
        // android.R.id.content is the frame that setContentView fills; its first child is the
        // LinearLayout built in onCreate.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String labels(Activity activity) {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < buttons(activity).getChildCount(); i++) {
            // Each label gets a trailing space, which is why the expected strings end in a space.
            labels.append(((Button) buttons(activity).getChildAt(i)).getText()).append(' ');
        }
        return labels.toString();
    }

    @Test
    public void showsReachedLevelsOrAllOnceGameEnded() {
        prefs.edit().putInt("LEVEL", 3).commit();
        ActivityController<LevelActivity> controller = Robolectric.buildActivity(LevelActivity.class).setup();
        assertEquals("1 2 3 ", labels(controller.get()));

        prefs.edit().putInt("LEVEL", 1).putBoolean("gameEnd", true).commit();
        // Pausing and resuming runs onResume again, which rebuilds the buttons from the new
        // values. LEVEL 1 with gameEnd still lists all six levels.
        controller.pause().resume();
        assertEquals("1 2 3 4 5 6 ", labels(controller.get()));
    }

    @Test
    public void savedLevelPlaysOnAndEarlierLevelIsReplayed() {
        // LEVEL_CLICKED starts at 2, so the first tap must overwrite it with 0.
        prefs.edit().putInt("LEVEL", 3).putInt("LEVEL_CLICKED", 2).commit();
        Activity activity = Robolectric.buildActivity(LevelActivity.class).setup().get();
        // Child 2 is button 3, the saved level.
        buttons(activity).getChildAt(2).performClick();
        assertEquals(0, prefs.getInt("LEVEL_CLICKED", -1));
        assertEquals(UnblockMeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // getNextStartedActivity removes the intent it returns, so this check sees only the second
        // tap's start.
        buttons(activity).getChildAt(1).performClick();
        assertEquals(2, prefs.getInt("LEVEL_CLICKED", -1));
        assertEquals(UnblockMeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
