/*
 * A mutable holder of one piece's cell position and size, read by Levels.getLevel to build pixel
 * Rects. The constructor stores the values unchecked.
 */
package sixbit.ir.apps.releasemotorbike;

/**
 * One piece of a level in board cells: the column and row of its top left cell, counted from the
 * board's top left corner, and its width and height in cells.
 */
public class Obstacle {
    public int column;
    public int row;
    public int width;
    public int height;

    public Obstacle(int column, int row, int width, int height) {
        this.column = column;
        this.row = row;
        this.width = width;
        this.height = height;
    }
}
