/*
 * Render loop for GameSurface: while running, it locks the holder's canvas, calls update and then
 * draw while holding that canvas's monitor, posts the canvas and sleeps. An exception during a
 * frame is swallowed and that frame is skipped, and the canvas is posted only if one was obtained.
 * GameSurface starts a new instance in surfaceCreated and stops it with setRunning(false) and
 * join.
 */
package sixbit.ir.apps.releasemotorbike;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

public class GameThread extends Thread {
    public int i = 0;
    private GameSurface gameSurface;
    private SurfaceHolder surfaceHolder;
    /**
     * volatile, so a setRunning(false) call from the UI thread is seen by the loop.
     */
    private volatile boolean running;

    public GameThread(GameSurface gameSurface, SurfaceHolder surfaceHolder) {
        this.gameSurface = gameSurface;
        this.surfaceHolder = surfaceHolder;
        // RGB_565 is 16-bit colour with no alpha channel.
        this.surfaceHolder.setFormat(PixelFormat.RGB_565);
    }

    @Override
    public void run() {
        Canvas canvas;
        long lastTime = System.nanoTime();
        while (running) {
            canvas = null;
            try {
                canvas = this.surfaceHolder.lockCanvas();
                synchronized (canvas) {
                    this.gameSurface.update();
                    lastTime = System.nanoTime();
                    this.gameSurface.draw(canvas);
                }
            } catch (Exception e) {
            } finally {
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }

            // wait at least 100 ms between frames
            long passed = (System.nanoTime() - lastTime) / 1000000;
            if (passed < 100) {
                try {
                    this.sleep(100);
                } catch (InterruptedException e) {

                }
            } else {
                try {
                    this.sleep(passed);
                } catch (InterruptedException e) {

                }
            }
            lastTime = System.nanoTime();
        }
    }

    public void setRunning(boolean isRunning) {
        this.running = isRunning;
    }
}
