/*
 * Runs the app from its launcher entry under Robolectric and prints what it sees instead of
 * asserting. It lists the level buttons and taps the last one. It then launches the activity that
 * tap started and advances the main looper two seconds. Finally it draws one frame of the game
 * view onto a 1080 x 1920 bitmap. The printout is Robolectric's record of draw calls and drawn
 * text, not pixels.
 */
package sixbit.ir.apps.releasemotorbike;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Starts the app under Robolectric as a launcher would, taps the saved level and prints what the
 * game screen draws: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Resolving the class by name from the intent's component lets one helper start both the
        // launcher activity and whatever the tap started. The intent is passed along so the
        // activity receives it.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's part: it knows the two sounds.
        for (int sound : new int[] {R.raw.push, R.raw.horn}) {
            // Robolectric's MediaPlayer needs media info registered for each data source it is
            // given. The source is built from the package name and the raw resource id.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo());
        }
        // getLaunchIntentForPackage returns the manifest's launcher activity, so the test follows
        // the manifest rather than naming a class.
        Activity levels = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ViewGroup buttons = (ViewGroup) ((ViewGroup) levels.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            System.out.println("Level button: " + ((Button) buttons.getChildAt(i)).getText());
        }
        // The last button is the highest reached level. Without gameEnd that is LEVEL itself, so
        // this tap plays on rather than replays.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();

        Activity game = launch(shadowOf(levels).getNextStartedActivity());
        // The board replaces the loading text only after two seconds, as UnblockMeActivityTest
        // shows, so the looper is advanced before drawing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        System.out.println(drawn.getDescription());
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            System.out.println("Text: " + drawn.getDrawnTextEvent(i).text);
        }
    }
}
