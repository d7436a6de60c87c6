/*
 * A SurfaceView that runs a sliding-block puzzle. It shows a loading text until initGame sizes the
 * board and loads the blocks for the saved level, then draws the board, exit and pieces on each
 * frame that GameThread requests. Touch events pick a block, drag it along its long axis while
 * collisionDetection allows, and snap it to the grid on release, after which win checks whether
 * block 0 reached the right edge. The blocks list is shared between the UI thread, which moves the
 * rectangles, and the render thread, which draws them. A win shows an interstitial ad or waits 2
 * s, and nextLevel then stores progress in the default SharedPreferences and loads the next layout
 * or opens LevelActivity.
 */
package sixbit.ir.apps.releasemotorbike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class GameSurface extends SurfaceView implements SurfaceHolder.Callback {
    public Levels gameLevel;
    public GameThread gameThread;
    public boolean levelFinished = false;
    /**
     * Copied into testRect on every frame drawn after initGame; initGame also resets them to
     * 100/100/200/200.
     */
    public int shapeLeft = 100;
    public int shapeTop = 100;
    public int shapeRight = 200;
    public int shapeBottom = 200;
    public Bitmap boardBackground = null;
    public Bitmap stone2 = null;
    public Bitmap stone3 = null;
    public Bitmap stone4 = null;
    public Bitmap stone5 = null;
    public Bitmap mainBoat = null;
    public Bitmap mainBoat2 = null;
    public Bitmap background = null;
    public Bitmap mainBackground = null;
    public Bitmap exit = null;
    public Rect mainRect = null;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint levelPaint = new Paint();
    public boolean gameEnd = false;
    public int level;
    /**
     * Size of the dragged block and where in it the finger landed, captured on ACTION_DOWN so that
     * ACTION_MOVE keeps that offset while the block follows the finger.
     */
    int shapesHeight;
    int shapesWidth;
    int touchLeftInPiece;
    int touchTopInPiece;
    /**
     * Toggled every third frame to alternate between the mainBoat and mainBoat2 images.
     */
    boolean flashing = false;
    /**
     * Index into blocks of the block being dragged, or -1 when none; collisionDetection skips this
     * index.
     */
    int selectedPiece = -1;
    /**
     * True when the dragged block is wider than it is tall, so it moves horizontally; otherwise it
     * moves vertically.
     */
    boolean swipeLeftAndRight = false;
    public MediaPlayer player;
    public boolean gameStarted = false;
    public Context mContext;
    float initialX;
    float initialY;
    int renderNumber = 0;
    private int boardWidth;
    private int boardLeft;
    private int boardTop;
    private int boardRight;
    private int boardBottom;
    private int pieceWidth;
    private int width;
    private int height;
    /**
     * Null until initGame runs; draw and collisionDetection read it.
     */
    private Rect gameBoard;
    private Rect testRect;
    private List<Obstacle> obstacles = null;
    /**
     * Block rectangles in screen pixels; index 0 is the block that must reach the exit. Each
     * getLevel call replaces the whole list.
     */
    private ArrayList<Rect> blocks = new ArrayList<Rect>();
    private int loading = 0;
    private Paint loadingPaint = new Paint();
    private int boardHeight;
    private InterstitialAd mInterstitialAd;

    public GameSurface(Context context) {
        super(context);

        loadingPaint.setColor(Color.GREEN);

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Once the ad closes, the level is advanced first. Unless a replayed level went
                // back to LevelActivity, the game screen is then started again in place of this one.
                boolean levelClicked = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("LEVEL_CLICKED", 0) != 0;
                nextLevel();
                if (!levelClicked) {
                    Intent mainIntent = new Intent(getContext(), UnblockMeActivity.class);
                    ((Activity) getContext()).startActivity(mainIntent);
                    ((Activity) getContext()).finish();
                }
            }
        });

        // If the ad shows here, closing it runs onAdClosed, which advances the level just as it
        // does after a win.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }

        // initGame reads getWidth and getHeight, which stay 0 until the view has been laid out;
        // the 2 s delay runs it after that, and draw shows the loading text in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initGame();
            }
        }, 2000);
        levelPaint.setColor(Color.RED);
        levelPaint.setTextSize(150);

        stone2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.img2);
        stone3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.img3);
        stone4 = BitmapFactory.decodeResource(this.getResources(), R.drawable.img4);
        stone5 = BitmapFactory.decodeResource(this.getResources(), R.drawable.img5);

        mainBoat = BitmapFactory.decodeResource(this.getResources(), R.drawable.mainboat);
        mainBoat2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.mainboat2);
        background = BitmapFactory.decodeResource(this.getResources(), R.drawable.background);
        mainBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.main_background);
        exit = BitmapFactory.decodeResource(this.getResources(), R.drawable.exit);

        // Played when a block is picked up in onTouchEvent.
        player = MediaPlayer.create(context, R.raw.push);
        player.setLooping(false);
        player.setVolume(.5f, .5f);

        this.setFocusable(true);

        // Registers for surfaceCreated and surfaceDestroyed, which start and stop GameThread.
        this.getHolder().addCallback(this);
        mContext = context;
    }

    @Override
    public void draw(Canvas canvas) {
        // Called from GameThread on the locked surface canvas, not by the view system.
        super.draw(canvas);
        if (gameStarted) {
            canvas.drawBitmap(mainBackground, new Rect(0, 0, mainBackground.getWidth(), mainBackground.getHeight()), mainRect, paint);
            if(gameEnd) {
                // The level number is centred by assuming about 75 px per character at text size
                // 150: level 12 on a 1080 px width starts at 540 - 2*75/2 = 465. When gameEnd is
                // set, an extra glyph is drawn first near the same spot.
                canvas.drawText("\uD83D\uDE0E", width / 2 - "\uD83D\uDE0E".length() * 85 / 2, 200, levelPaint);
                canvas.drawText(String.valueOf(level), width / 2 - String.valueOf(level).length() * 75 / 2, 200, levelPaint);
            } else {
                canvas.drawText(String.valueOf(level), width / 2 - String.valueOf(level).length() * 75 / 2, 200, levelPaint);
            }
            renderNumber++;
            paint.setColor(ContextCompat.getColor(mContext, R.color.UnblockMeGamePannelColor));
            // The board image extends 50 px beyond gameBoard on each side.
            canvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()), new Rect(gameBoard.left - 50, gameBoard.top - 50, gameBoard.right + 50, gameBoard.bottom + 50), paint);
            // The exit image follows block 0's current top and bottom and runs from 20 px inside
            // the board's right edge to 100 px outside it.
            canvas.drawBitmap(exit, new Rect(0, 0, exit.getWidth(), exit.getHeight()), new Rect(gameBoard.right - 20, blocks.get(0).top, gameBoard.right + 100, blocks.get(0).bottom), paint);
            paint.setColor(ContextCompat.getColor(mContext, R.color.UnblockMeMainPieceColor));

            testRect.left = shapeLeft;
            testRect.top = shapeTop;
            testRect.right = shapeRight;
            testRect.bottom = shapeBottom;
            // After a win, block 0 slides 10 px right each frame. Frames are at least 100 ms
            // apart, so that is at most 100 px/s. It keeps sliding until nextLevel replaces
            // blocks.
            if (levelFinished) {
                blocks.get(0).right += 10;
                blocks.get(0).left += 10;
            }

            // renderNumber counts to 3 and resets, so each boat image stays for three frames.
            if (renderNumber%3 == 0) {
                flashing = !flashing;
                renderNumber = 0;
            }
            if (flashing) {
                canvas.drawBitmap(mainBoat, new Rect(0, 0, mainBoat.getWidth(), mainBoat.getHeight()), blocks.get(0), null);
            } else {
                canvas.drawBitmap(mainBoat2, new Rect(0, 0, mainBoat2.getWidth(), mainBoat2.getHeight()), blocks.get(0), null);
            }
            paint.setColor(ContextCompat.getColor(mContext, R.color.UnblockMeOthersPiecesColor));
            for (int i = 1; i < blocks.size(); i++) {
                int w = Math.abs(blocks.get(i).left - blocks.get(i).right);
                int h = Math.abs(blocks.get(i).bottom - blocks.get(i).top);
                if (w > h) {
                    // w / pieceWidth is integer division done before the compare. So with
                    // pieceWidth 163 a 3-cell block (489 / 163 = 3) gets stone3, and a 2-cell
                    // block (326 / 163 = 2) gets stone2.
                    if (w / pieceWidth > 2.2f) {
                        canvas.drawBitmap(stone3, new Rect(0, 0, stone3.getWidth(), stone3.getHeight()), blocks.get(i), null);
                    } else {
                        canvas.drawBitmap(stone2, new Rect(0, 0, stone2.getWidth(), stone2.getHeight()), blocks.get(i), null);
                    }
                } else {
                    // Vertical blocks follow the same rule, using stone5 for 3 cells and stone4
                    // for 2.
                    if (h / pieceWidth > 2.2f) {
                        canvas.drawBitmap(stone5, new Rect(0, 0, stone5.getWidth(), stone5.getHeight()), blocks.get(i), null);
                    } else {
                        canvas.drawBitmap(stone4, new Rect(0, 0, stone4.getWidth(), stone4.getHeight()), blocks.get(i), null);
                    }
                }
            }
        } else {
            loadingPaint.setTextSize(100f);
            // The font is loaded from assets again on every loading frame.
            Typeface font = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), "fonts/zorque.ttf");
            loadingPaint.setTypeface(Typeface.create(font, Typeface.NORMAL));
            int x = canvas.getWidth() / 2;
            // Subtracting half of descent + ascent (ascent is negative) puts the text's vertical
            // middle at the canvas centre.
            int y = (int) ((canvas.getHeight() / 2) - ((loadingPaint.descent() + loadingPaint.ascent()) / 2));
            x = x - (int) (loadingPaint.measureText(this.getResources().getString(R.string.loading)) / 2);
            // The colour changes each loading frame: after 5 frames green is 160 and blue is 50.
            // It starts over before green passes 255.
            loading = (loading + 10) % 150;
            loadingPaint.setARGB(255, 0, 110 + loading, loading);
            canvas.drawText(this.getResources().getString(R.string.loading), x, y, loadingPaint);
        }
    }

    /**
     * GameThread calls this before each draw. It does nothing, since all block movement happens in
     * onTouchEvent and draw.
     */
    public void update() {
    }

    public void initGame() {
        Typeface font = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), "fonts/zorque.ttf");
        levelPaint.setTypeface(Typeface.create(font, Typeface.NORMAL));
        gameLevel = new Levels();
        width = this.getWidth();
        height = this.getHeight();
        mainRect = new Rect(0, 0, width, height);
        gameLevel.width = width;
        gameLevel.height = height;
        // The board is a square of side width - 100, set 50 px from the left and centred
        // vertically: on a 1080x1920 view it spans 50..1030 by 470..1450.
        boardWidth = gameLevel.width - 100;
        gameLevel.boardWidth = boardWidth;
        gameLevel.l=50;
        gameLevel.t=((height - boardWidth) / 2);
        gameLevel.r=(gameLevel.l + boardWidth);
        gameLevel.b=(gameLevel.t + boardWidth);
        boardLeft = gameLevel.l;
        boardTop = gameLevel.t;
        boardRight = gameLevel.r;
        boardBottom = gameLevel.b;
        // This truncates: 980 / 6 = 163, so six cells cover 978 px and the grid ends 2 px short of
        // boardRight.
        pieceWidth = boardWidth / 6;
        shapesWidth = pieceWidth;
        gameLevel.shapesWidth = shapesWidth;
        gameLevel.pieceWidth = pieceWidth;
        SharedPreferences myPref1 = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A nonzero LEVEL_CLICKED replays that level instead of the saved progress in LEVEL.
        level = myPref1.getInt("LEVEL", 1);
        if (myPref1.getInt("LEVEL_CLICKED", 0) != 0) {
            level = myPref1.getInt("LEVEL_CLICKED", 0);
        }
        gameEnd = myPref1.getBoolean("gameEnd", false);
        // The sizes are stored in gameLevel above, before this call.
        blocks = gameLevel.getLevel(level);
        gameBoard = new Rect(boardLeft, boardTop, boardRight, boardBottom);

        shapeLeft = 100;
        shapeTop = 100;
        shapeRight = 200;
        shapeBottom = 200;
        testRect = new Rect(shapeLeft, shapeTop, shapeRight, shapeBottom);
        // Set last, because the render thread checks it and must never draw while gameBoard or
        // testRect is still null.
        gameStarted = true;
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // On a return from the background the board shows again, once initGame has run.
        gameStarted = gameLevel != null;
        // A new thread is created each time, since a Java Thread can only be started once.
        gameThread = new GameThread(this, holder);
        gameThread.setRunning(true);
        gameThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        gameStarted = false;
        boolean retry = true;
        // running is cleared first so the loop ends after its current frame. join then waits for
        // it, retrying if interrupted, so no draw touches the surface after this returns.
        gameThread.setRunning(false);
        while (retry) {
            try {
                if (gameThread.isAlive()) {
                    gameThread.join();
                }
                retry = false;
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses strict bounds, so a touch exactly on an edge misses. The first match in list order
     * wins, and -1 means no block was hit.
     */
    private int findClickedView(int x, int y) {
        for (int i = 0; i < blocks.size(); i++) {
            if (x > blocks.get(i).left &&
                    x < blocks.get(i).right &&
                    y > blocks.get(i).top &&
                    y < blocks.get(i).bottom) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns true when the proposed rectangle overlaps any block other than selectedPiece, or
     * sticks out of gameBoard. Rect.intersects treats rectangles that only share an edge as not
     * overlapping, so blocks can sit flush against each other.
     */
    private boolean collisionDetection(int left, int top, int right, int bottom) {
        for (int i = 0; i < blocks.size(); i++) {
            if (i != selectedPiece && Rect.intersects(new Rect(left, top, right, bottom), blocks.get(i))) {
                return true;
            }
        }
        if (gameBoard.left > left ||
                gameBoard.right < right ||
                gameBoard.top > top ||
                gameBoard.bottom < bottom) {
            return true;
        }
        return false;
    }

    public boolean win() {
        // A win is when the main piece's right edge is within 30 px of the board's right edge.
        // Before initGame there is no board yet, so nothing is won. When no ad is ready, the level
        // advances after 2 s.
        if (gameStarted && (boardRight - blocks.get(0).right) < 30) {
            // Showing the ad defers the advance to onAdClosed; true is returned at once in either
            // case.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextLevel();
                    }
                }, 2000);
            }
            return true;
        }
        return false;
    }

    public void nextLevel() {
        SharedPreferences myPref1 = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The player is released and recreated because onTouchEvent replaced the push sound with
        // the horn on the win.
        player.release();
        player = MediaPlayer.create(this.getContext(), R.raw.push);
        player.setLooping(false);
        player.setVolume(.55f, .5f);
        int l = myPref1.getInt("LEVEL", 1);
        SharedPreferences.Editor myPrefsEd1 = myPref1.edit();
        // A replayed level does not count as progress: LEVEL_CLICKED is cleared and LevelActivity
        // is opened, with LEVEL left as it was.
        if (myPref1.getInt("LEVEL_CLICKED", 0) != 0) {
            myPrefsEd1.putInt("LEVEL_CLICKED", 0);
            myPrefsEd1.commit();
            Intent mainIntent = new Intent().setClass(
                    this.getContext(),
                    LevelActivity.class);
            ((Activity) this.getContext()).startActivity(mainIntent);
        } else {
            l++;
            myPrefsEd1.putInt("LEVEL", l);
            myPrefsEd1.commit();
            level = l;
            blocks = gameLevel.getLevel(level);
            levelFinished = false;
            // An empty layout means the last level was passed. LEVEL is set to 0 and gameEnd is
            // stored; the recursive call then reads 0, increments it and loads level 1. For
            // example, if level N+1 is empty after level N, LEVEL becomes 0 and then 1.
            if (blocks.size() == 0) {
                myPrefsEd1.putInt("LEVEL", 0);
                myPrefsEd1.commit();
                myPrefsEd1.putBoolean("gameEnd", true);
                gameEnd = true;
                myPrefsEd1.commit();
                nextLevel();
            }
        }
    }

    public void arrangePiece() {
        // x*pieceWidth+boardLeft == blocks.get(selectedPiece).right;
        int newRight;
        int move;
        int newTop;
        int newBottom;
        if (selectedPiece >= 0) {
            // Rounds the right edge to the nearest grid line. With boardLeft 50 and pieceWidth
            // 163, right 400 gives round(350 / 163) = 2, so newRight = 376 and move = -24. left
            // shifts by the same amount, so the width is kept.
            newRight = Math.round((blocks.get(selectedPiece).right - boardLeft) / (float) pieceWidth) * pieceWidth + boardLeft;
            move = newRight - blocks.get(selectedPiece).right;
            blocks.get(selectedPiece).right = newRight;
            blocks.get(selectedPiece).left = blocks.get(selectedPiece).left + move;
            // The top is snapped the same way and bottom keeps the height; both axes are snapped
            // whichever way the block moved.
            newTop = Math.round((blocks.get(selectedPiece).top - boardTop) / (float) pieceWidth) * pieceWidth + boardTop;
            move = newTop - blocks.get(selectedPiece).top;
            blocks.get(selectedPiece).top = newTop;
            blocks.get(selectedPiece).bottom = blocks.get(selectedPiece).bottom + move;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = event.getY();
                selectedPiece = findClickedView((int) initialX, (int) initialY);
                if (selectedPiece > -1) {
                    try {
                        // A stopped MediaPlayer must be prepared again before start, so a sound
                        // still playing is stopped and re-prepared to restart from the beginning.
                        // Any exception is swallowed, so a sound error never blocks the drag.
                        if (player.isPlaying()) {
                            player.stop();
                            player.prepare();
                        }
                        player.start();
                    } catch (Exception e) {

                    }
                    shapesWidth = blocks.get(selectedPiece).right - blocks.get(selectedPiece).left;
                    shapesHeight = blocks.get(selectedPiece).bottom - blocks.get(selectedPiece).top;
                    touchLeftInPiece = (int) event.getX() - blocks.get(selectedPiece).left;
                    touchTopInPiece = (int) event.getY() - blocks.get(selectedPiece).top;
                    // A square block, with equal sides, is treated as vertical.
                    if (shapesWidth > shapesHeight) {
                        swipeLeftAndRight = true;
                    } else {
                        swipeLeftAndRight = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedPiece > -1) {
                    if (swipeLeftAndRight) {
                        // The proposed rectangle keeps the touch offset, so the block stays under
                        // the finger. If it would collide, the block stays at its last legal
                        // position, so a fast drag can stop short of an obstacle instead of
                        // reaching it.
                        if (!collisionDetection((int) event.getX() - touchLeftInPiece, blocks.get(selectedPiece).top, (int) event.getX() + (shapesWidth - touchLeftInPiece), blocks.get(selectedPiece).bottom)) {
                            blocks.get(selectedPiece).left = (int) event.getX() - touchLeftInPiece;
                            blocks.get(selectedPiece).right = (int) event.getX() + (shapesWidth - touchLeftInPiece);
                        }
                    } else {
                        if (!collisionDetection(blocks.get(selectedPiece).left, (int) event.getY() - touchTopInPiece, blocks.get(selectedPiece).right, (int) event.getY() + (shapesHeight - touchTopInPiece))) {
                            blocks.get(selectedPiece).top = (int) event.getY() - touchTopInPiece;
                            blocks.get(selectedPiece).bottom = (int) event.getY() + (shapesHeight - touchTopInPiece);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The block is snapped before the win check, so win tests the snapped position.
                arrangePiece();
                selectedPiece = -1;
                // levelFinished is checked first, so a won level calls win() and plays the horn
                // only once, however often it is released before the next level loads.
                if (!levelFinished && win()) {
                    levelFinished = true;
                    // The push player is swapped for the horn; nextLevel later swaps it back.
                    player.release();
                    player = MediaPlayer.create(this.getContext(), R.raw.horn);
                    player.setLooping(false);
                    player.setVolume(.5f, .5f);
                    player.start();
                }
                break;
        }
        // Returning true claims the gesture, so MOVE and UP keep arriving after DOWN.
        return true;
    }

}
