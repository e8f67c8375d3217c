/*
 * Loads a grid of tile ids from a resource and answers which tile lies under a pixel. It also
 * rotates the grid by one column and paints the part that falls inside a screen rectangle. The
 * constructor fills tiles and sets the widget size. getTile and isBlocked map pixels to cells with
 * the same division, and drawAt and shiftColumns work on the shared tiles array in place.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Tile map implementation.
 */
public final class Block extends Widget {
    public boolean loaded = false;
    private SpriteSheet tileSet;
    private int tileWidth;
    private int tileHeight;
    private int columns;
    private int rows;
    private byte[][] tiles;
    private boolean visible = false;

    /** Width of the first frame in the tile set. */
    public final int getTileSize() {
        return tileSet.getFrameWidth(0);
    }

    /** Load a map from a resource file described by a tile set. */
    public Block(String mapFile, SpriteSheet tileSet, int tileWidth, int tileHeight,
                 boolean flag) {
        try {
            // The stream holds two big-endian ints, columns then rows, followed by rows times
            // columns bytes in row-major order. A short stream makes a read throw, and that
            // throwable is rethrown unchecked from the constructor.
            DataInputStream stream = Sound.openStream(mapFile);
            columns = stream.readInt();
            rows = stream.readInt();
            byte[][] map = new byte[rows][columns];
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++)
                    map[row][col] = stream.readByte();
            }
            stream.close();
            tiles = map;
            // Cell size is taken from frame 0 of the tile set; the tileWidth and tileHeight
            // parameters are not read.
            this.tileWidth = tileSet.getFrameWidth(0);
            this.tileHeight = tileSet.getFrameHeight(0);
            super.left = 0;
            super.top = 0;
            // Recomputing from the array needs at least one row, since tiles[0] is read.
            columns = tiles[0].length;
            rows = tiles.length;
            super.width = this.tileWidth * columns;
            super.height = this.tileHeight * rows;
            this.tileSet = tileSet;
            loaded = true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Check whether a pixel location is inside a blocking tile. */
    public final boolean isBlocked(int x, int y) {
        int[] position = new int[2];
        position[0] = y;
        position[1] = x;
        int[] tileTopLeft = new int[2];
        tileTopLeft[0] = 0;
        tileTopLeft[1] = 0;
        // Only x is range-checked. y, and x, must already be non-negative and inside the map, or
        // the array index throws.
        if (x < tiles[0].length * tileWidth) {
            int tileRow = y / tileWidth;
            int tileColumn = x / tileHeight;
            int tileX = tileRow * tileWidth;
            int tileY = tileColumn * tileHeight;
            int[] tilePosition = new int[2];
            tilePosition[0] = tileX;
            tilePosition[1] = tileY;
            if (Collision.intersects(position[0], position[1], 0, 0,
                     tilePosition[0], tilePosition[1], tileWidth, tileHeight)) {
                if (getTile(x, y) != 0)
                    return true;
            }
        }
        return false;
    }

    /** Tile id at a pixel location, 0 if out of bounds. */
    public final byte getTile(int x, int y) {
        // The row divides y by tileWidth and the column divides x by tileHeight. With 16-pixel
        // cells, pixel 40,20 reads tiles[1][2].
        if (x < tiles[0].length * tileWidth)
            return tiles[y / tileWidth][x / tileHeight];
        return 0;
    }

    private byte tileAt(int row, int col) {
        return tiles[row][col];
    }

    private void setTile(int row, int col, byte tile) {
        tiles[row][col] = tile;
    }

    /** Shift the map one column to the left, wrapping the leading column around. */
    public final void shiftColumns() {
        // Column 0 is saved before the copy overwrites it, so a row holding a, b, c becomes b, c,
        // a.
        byte[] firstColumn = new byte[rows];
        for (byte row = 0; row < rows; row++)
            firstColumn[row] = tileAt(row, 0);
        for (int col = 1; col < columns; col++)
            for (int row = 0; row < rows; row++)
                setTile(row, col - 1, tileAt(row, col));
        for (int row = 0; row < rows; row++)
            setTile(row, columns - 1, firstColumn[row]);
    }

    /** Draw the visible portion of the map inside the given rectangle. */
    public final void drawAt(Graphics graphics, int x, int y, int areaWidth, int areaHeight) {
        // A negative x or y means the map is scrolled past the area's left or top, and whole cells
        // off that side are skipped. With x -40 and 16-pixel cells, drawing starts at column 2 and
        // the span widens by 40. An area 128 wide then covers 168 pixels: 10 cells, plus 1 for the
        // remainder. So drawing ends before column 13, or before the last column if that comes
        // first.
        int startColumn = x >= 0 ? 0 : -x / tileWidth;
        int startRow = y >= 0 ? 0 : -y / tileHeight;
        int extraWidth = x < 0 ? -x : 0;
        int extraHeight = y < 0 ? -y : 0;
        int fullWidth = areaWidth + extraWidth;
        int fullHeight = areaHeight + extraHeight;
        int lastColumn = Math.min(columns,
            startColumn + fullWidth / tileWidth + (fullWidth % tileWidth > 0 ? 1 : 0));
        int lastRow = Math.min(rows,
            startRow + fullHeight / tileHeight + (fullHeight % tileHeight > 0 ? 1 : 0));

        for (int col = startColumn; col < lastColumn; col++) {
            for (int row = startRow; row < lastRow; row++)
                tileSet.draw(graphics, tiles[row][col],
                          x + col * tileWidth,
                          y + row * tileHeight, 20, 0);
        }
    }

    /** Rethrow any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets any Throwable escape without a throws clause. Callers write
        // throw sneakyThrow(t) so the compiler sees the statement end.
        throw (T) thrown;
    }
}
