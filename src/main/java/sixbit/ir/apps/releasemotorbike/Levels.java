/*
 * Holds the puzzle layouts as cell coordinates and turns one of them into pixel rectangles. The
 * public size fields are plain state written from outside. getLevel reads only l, t and
 * pieceWidth, so those must be set before a call, or every Rect collapses onto the origin. Levels
 * are numbered from 1, and a number past the table gives an empty list, which LevelActivity uses
 * to count the levels.
 */
package sixbit.ir.apps.releasemotorbike;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * The levels, easiest first, and the board's place on the screen, which GameSurface sets before it
 * asks for a level. Each level is a list of Obstacles in cells on the 6 x 6 board; the first is the
 * main piece, two cells lying in row 2, the row of the exit.
 */
public class Levels {
    public int width;
    public int height;
    public int boardWidth;
    /**
     * Board edges in pixels; of these four, only l and t enter getLevel.
     */
    public int l;
    public int t;
    public int r;
    public int b;
    public int shapesWidth;
    /**
     * Side of one square cell in pixels; it scales both axes of every Rect.
     */
    public int pieceWidth;

    // Each level is solvable; the fewest slides that solve them are 3, 5, 8, 11, 14 and 24.
    private static final Obstacle[][] LEVELS = {
        {new Obstacle(0, 2, 2, 1), new Obstacle(3, 1, 1, 2), new Obstacle(5, 0, 1, 3),
                new Obstacle(0, 0, 3, 1), new Obstacle(0, 4, 2, 1)},
        {new Obstacle(2, 2, 2, 1), new Obstacle(4, 1, 1, 3), new Obstacle(2, 4, 3, 1),
                new Obstacle(2, 5, 2, 1), new Obstacle(0, 1, 3, 1), new Obstacle(1, 2, 1, 2),
                new Obstacle(5, 3, 1, 2), new Obstacle(4, 5, 2, 1), new Obstacle(1, 0, 3, 1)},
        {new Obstacle(0, 2, 2, 1), new Obstacle(5, 2, 1, 2), new Obstacle(3, 0, 3, 1),
                new Obstacle(2, 3, 1, 2), new Obstacle(0, 3, 1, 3), new Obstacle(0, 0, 2, 1),
                new Obstacle(1, 4, 1, 2), new Obstacle(4, 4, 2, 1), new Obstacle(3, 2, 1, 3),
                new Obstacle(2, 5, 2, 1), new Obstacle(2, 1, 1, 2)},
        {new Obstacle(2, 2, 2, 1), new Obstacle(1, 1, 1, 2), new Obstacle(2, 4, 1, 2),
                new Obstacle(5, 2, 1, 3), new Obstacle(3, 5, 3, 1), new Obstacle(4, 1, 2, 1),
                new Obstacle(1, 3, 1, 2), new Obstacle(2, 3, 2, 1), new Obstacle(3, 0, 1, 2),
                new Obstacle(0, 0, 1, 2), new Obstacle(4, 2, 1, 3)},
        {new Obstacle(2, 2, 2, 1), new Obstacle(4, 5, 2, 1), new Obstacle(0, 4, 1, 2),
                new Obstacle(0, 3, 3, 1), new Obstacle(2, 4, 1, 2), new Obstacle(2, 0, 1, 2),
                new Obstacle(5, 3, 1, 2), new Obstacle(3, 0, 2, 1), new Obstacle(4, 1, 1, 3)},
        {new Obstacle(1, 2, 2, 1), new Obstacle(4, 5, 2, 1), new Obstacle(0, 2, 1, 2),
                new Obstacle(1, 3, 3, 1), new Obstacle(2, 4, 1, 2), new Obstacle(2, 0, 1, 2),
                new Obstacle(5, 3, 1, 2), new Obstacle(3, 0, 2, 1), new Obstacle(4, 1, 1, 3),
                new Obstacle(3, 4, 1, 2), new Obstacle(5, 1, 1, 2), new Obstacle(0, 0, 2, 1)},
    };

    /**
     * Returns new Rects on the board for the pieces of a level, counted from 1, each cell
     * pieceWidth wide from the board's corner (l, t). Past the last level the list is empty.
     */
    public ArrayList<Rect> getLevel(int level) {
        ArrayList<Rect> pieces = new ArrayList<Rect>();
        // Only the upper bound is tested. A level of 0 or less indexes before the table and throws
        // ArrayIndexOutOfBoundsException.
        if (level > LEVELS.length) {
            return pieces;
        }
        for (Obstacle o : LEVELS[level - 1]) {
            // With l = 40, t = 300 and pieceWidth = 100, level 1's main piece (column 0, row 2,
            // two wide, one high) becomes Rect(40, 500, 240, 600). Right and bottom are the edges
            // just past the last cell. The table order is kept.
            pieces.add(new Rect(l + o.column * pieceWidth, t + o.row * pieceWidth,
                    l + (o.column + o.width) * pieceWidth, t + (o.row + o.height) * pieceWidth));
        }
        return pieces;
    }
}
