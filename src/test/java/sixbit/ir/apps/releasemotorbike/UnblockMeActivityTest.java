/*
 * Robolectric tests of the game screen. They read GameSurface's fields gameLevel, level, player
 * and gameThread directly and drive the view with touches placed in board cells. Each test starts
 * the activity and idles the main looper two seconds so the board replaces the loading text. It
 * then plays and checks frames through ShadowCanvas descriptions, locating a piece by the pixel
 * corner it is drawn at. Sounds are registered before every test. The InterstitialAd stub's static
 * flag is cleared after every test, since a static would otherwise carry into later tests.
 */
package sixbit.ir.apps.releasemotorbike;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnblockMeActivityTest {
    /**
     * The same preferences the app reads, so writing LEVEL or LEVEL_CLICKED here chooses the level
     * the next start() plays.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Set by start() so tests can ask which activity the game screen started next.
     */
    private Activity activity;

    @Before
    public void registerSounds() {
        for (int sound : new int[] {R.raw.push, R.raw.horn}) {
            ShadowMediaPlayer.addMediaInfo(sound(sound), new ShadowMediaPlayer.MediaInfo());
        }
    }

    @After
    public void noAd() {
        InterstitialAd.loadedForTests = false;
    }

    private static DataSource sound(int id) {
        // The package is spelled out; it must equal the app's package, or the comparison with the
        // player's data source fails.
        return DataSource.toDataSource("android.resource://sixbit.ir.apps.releasemotorbike/" + id);
    }

    private GameSurface start() {
        activity = Robolectric.buildActivity(UnblockMeActivity.class).setup().get();
        // The GameSurface is the only child of the content frame, because UnblockMeActivity passes
        // it to setContentView.
        return (GameSurface) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static ShadowCanvas draw(GameSurface surface) {
        // Every call draws onto a new bitmap, so the description holds only that frame's calls.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        surface.draw(canvas);
        return shadowOf(canvas);
    }

    private static String drawnText(ShadowCanvas canvas) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            text.append(canvas.getDrawnTextEvent(i).text).append(' ');
        }
        return text.toString();
    }

    /** Touches the board as if the finger were on the middle of the given cell. */
    private static void touch(GameSurface surface, int action, float column, float row) {
        Levels board = surface.gameLevel;
        // The half-cell offset puts the finger in the middle of a cell: with l = 40 and pieceWidth
        // = 100, column 3 gives x = 40 + 3.5 * 100 = 390. Fractional or negative cells reach
        // between cells or beyond the board.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, board.l + (column + .5f) * board.pieceWidth,
                board.t + (row + .5f) * board.pieceWidth, 0));
    }

    private static void drag(GameSurface surface, int column, int row, int toColumn, int toRow) {
        touch(surface, MotionEvent.ACTION_DOWN, column, row);
        // A single move carries the finger straight to the target cell, with no steps in between.
        touch(surface, MotionEvent.ACTION_MOVE, toColumn, toRow);
        touch(surface, MotionEvent.ACTION_UP, toColumn, toRow);
    }

    /** Whether the next frame draws a piece with its top left corner on this cell. */
    private static boolean drawnAt(GameSurface surface, int column, int row) {
        Levels board = surface.gameLevel;
        // The text matched is ShadowCanvas's entry for a bitmap whose top left corner lies on the
        // cell's corner. A piece left between cells matches no cell.
        return draw(surface).getDescription().contains(" at (" + (board.l + column * board.pieceWidth) + ","
                + (board.t + row * board.pieceWidth) + ") with");
    }

    /** Solves level 1 (obstacles down, main piece right) and taps once more while it drives out. */
    private static void winLevelOne(GameSurface surface) {
        // Clears row 2. The piece in column 3 drops from rows 1 to 2 down to rows 3 to 4, and the
        // one in column 5 from rows 0 to 2 down to rows 3 to 5. Those cells are free in level 1.
        drag(surface, 3, 1, 3, 3);
        drag(surface, 5, 0, 5, 3);
        // The main piece stops in columns 3 and 4, one cell short of the exit, so the level is
        // still 1 after two idle seconds.
        drag(surface, 0, 2, 3, 2);
        idle(2);
        assertEquals(1, surface.level);
        // This slide puts the main piece in columns 4 and 5, against the exit. The player then
        // holds the horn rather than the touch sound.
        drag(surface, 3, 2, 4, 2);
        assertEquals(sound(R.raw.horn), shadowOf(surface.player).getDataSource());
        assertTrue(surface.player.isPlaying());
        // A second touch with no movement. winSavesNextLevelOnce expects LEVEL to rise by only one
        // despite it.
        drag(surface, 4, 2, 4, 2);
    }

    @Test
    public void boardAppearsAfterTwoSecondsAtSavedLevelAndRenderLoopFollowsSurface() {
        GameSurface surface = start();
        ShadowCanvas loading = draw(surface);
        // Before two seconds pass, only the loading text is drawn, and no bitmap.
        assertEquals("Loading... ", drawnText(loading));
        assertFalse(loading.getDescription().contains("drawable"));
        // A touch while loading only has to pass without throwing.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));

        idle(2);
        ShadowCanvas board = draw(surface);
        // The level number is the only text on the board.
        assertEquals("1 ", drawnText(board));
        // Frame, exit, main piece, then standing short and long, lying long and short obstacles.
        String[] images = {"main_background", "background", "exit", "mainboat2", "img4", "img5", "img3", "img2"};
        // Three entries for frame and exit are followed by one per piece of level 1, in Levels'
        // table order. The extra description line comes before the images.
        String[] lines = board.getDescription().split("\n");
        assertEquals(images.length + 1, lines.length);
        for (int i = 0; i < images.length; i++) {
            assertTrue(lines[i + 1], lines[i + 1].contains("drawable/" + images[i] + " at"));
        }
        draw(surface);
        // The main piece's image is not fixed: two frames later it is drawn as mainboat.
        assertTrue(draw(surface).getDescription().contains("drawable/mainboat at"));

        // The second round is a return from the background.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (int round = 0; round < 2; round++) {
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                // Calling the callbacks by hand acts as the surface appearing and going away.
                // surfaceDestroyed must end gameThread before it returns, or isAlive would still
                // be true. The second round needs a new thread, because a Java Thread cannot be
                // started twice.
                callback.surfaceCreated(holder);
            }
            assertTrue(surface.gameThread.isAlive());
            assertEquals("1 ", drawnText(draw(surface)));
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceDestroyed(holder);
            }
            assertFalse(surface.gameThread.isAlive());
        }

        // Each new activity reads the preferences again: LEVEL 3 alone gives level 3, and
        // LEVEL_CLICKED 2 takes precedence over it.
        prefs.edit().putInt("LEVEL", 3).commit();
        surface = start();
        idle(2);
        assertEquals(3, surface.level);
        prefs.edit().putInt("LEVEL_CLICKED", 2).commit();
        surface = start();
        idle(2);
        assertEquals(2, surface.level);
    }

    @Test
    public void dragSlidesAlongItsAxisWithinBoardAndFreeCellsAndSnaps() {
        GameSurface surface = start();
        idle(2);
        touch(surface, MotionEvent.ACTION_DOWN, 0, 2);
        // Touching down on a piece starts the player at once.
        assertTrue(surface.player.isPlaying());
        // A diagonal move to (1, 3): only the column change counts for the lying main piece, so it
        // moves one cell right.
        touch(surface, MotionEvent.ACTION_MOVE, 1, 3);
        assertTrue(drawnAt(surface, 1, 2));
        // Column 3 is held by the standing piece in rows 1 to 2, so the main piece stays at column
        // 1.
        touch(surface, MotionEvent.ACTION_MOVE, 3, 2);
        assertTrue(drawnAt(surface, 1, 2));
        // A target off the left edge is refused rather than clamped to column 0, so the piece
        // keeps column 1.
        touch(surface, MotionEvent.ACTION_MOVE, -1, 2);
        assertTrue(drawnAt(surface, 1, 2));
        // Column 0.6 leaves the piece between cells while the finger is down, so no cell corner
        // matches.
        touch(surface, MotionEvent.ACTION_MOVE, .6f, 2);
        assertFalse(drawnAt(surface, 1, 2));
        touch(surface, MotionEvent.ACTION_UP, .6f, 2);
        // On release, column 0.6 snaps to 1, so snapping goes to the nearer cell rather than
        // rounding down.
        assertTrue(drawnAt(surface, 1, 2));

        // Row 4 would put the long standing piece in rows 4 to 6, past the bottom, so it stays at
        // row 0.
        drag(surface, 5, 0, 5, 4);
        assertTrue(drawnAt(surface, 5, 0));
        // For a standing piece only the row change counts: it moves three rows down to rows 3 to
        // 5, and column 4 is ignored.
        drag(surface, 5, 0, 4, 3);
        assertTrue(drawnAt(surface, 5, 3));
    }

    @Test
    public void winSavesNextLevelOnceAndLaysItOut() {
        GameSurface surface = start();
        idle(2);
        winLevelOne(surface);
        idle(2);
        assertEquals(2, prefs.getInt("LEVEL", 0));
        assertEquals(2, surface.level);
        // Level 2's main piece starts at column 2, row 2, so this shows the new level's layout.
        assertTrue(drawnAt(surface, 2, 2));
        // With no ad loaded, the game stays in this activity instead of starting another.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void replayGoesBackToLevelScreenWithoutRaisingLevel() {
        prefs.edit().putInt("LEVEL", 3).putInt("LEVEL_CLICKED", 1).commit();
        GameSurface surface = start();
        idle(2);
        winLevelOne(surface);
        idle(2);
        // LEVEL_CLICKED 1 marks a replay. Winning leaves LEVEL at 3 and resets LEVEL_CLICKED to 0,
        // the value LevelActivity writes for playing on.
        assertEquals(3, prefs.getInt("LEVEL", 0));
        assertEquals(0, prefs.getInt("LEVEL_CLICKED", -1));
        assertEquals(LevelActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passingLastLevelSavesGameEndAndStartsAgainAtOne() {
        prefs.edit().putInt("LEVEL", 6).commit();
        GameSurface surface = start();
        idle(2);
        assertEquals(6, surface.level);
        // nextLevel is called directly instead of solving level 6. Past the sixth level it saves
        // LEVEL 1 and gameEnd, the flag that makes LevelActivity list every level.
        surface.nextLevel();
        assertEquals(1, prefs.getInt("LEVEL", 0));
        assertTrue(prefs.getBoolean("gameEnd", false));
        assertEquals(1, surface.level);
        // Once gameEnd is set, one more text is drawn before the level number.
        assertEquals("\uD83D\uDE0E 1 ", drawnText(draw(surface)));
    }

    @Test
    public void closingLoadedAdAdvancesLevelAndStartsGameScreenAgainOrReturnsFromReplay() {
        GameSurface surface = start();
        idle(2);
        InterstitialAd.loadedForTests = true;
        winLevelOne(surface);
        // Running the looper delivers the onAdClosed that the stub posted. Only then is the next
        // level saved and the game screen started anew while this activity finishes.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, prefs.getInt("LEVEL", 0));
        assertEquals(UnblockMeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        InterstitialAd.loadedForTests = false;
        // The second round replays level 1 with an ad loaded; closing the ad goes back to the
        // level screen.
        prefs.edit().putInt("LEVEL_CLICKED", 1).commit();
        surface = start();
        idle(2);
        InterstitialAd.loadedForTests = true;
        winLevelOne(surface);
        shadowOf(getMainLooper()).idle();
        assertEquals(LevelActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Only one activity is started, so the replay path does not also restart the game screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
