/*
 * Paints translucent fills by building an ARGB image of the requested color and drawing it clipped
 * to the target rectangle. On displays that blend alpha, what lies behind shows through.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Rendering helpers shared by screens.
 */
public final class Renderer {
    /** Fill the whole screen with a translucent color. */
    public static void fillScreenAlpha(Graphics graphics, int color, int alphaByte) {
        // Only the upper bound is clamped.
        if (alphaByte >= 255)
            alphaByte = 255;
        fillRectAlpha(graphics, 0, 0, GameCore.width, GameCore.height,
                         color, alphaByte);
    }

    /** Fill a rectangle with a translucent color using tiled strips. */
    public static void fillRectAlpha(Graphics graphics, int x, int y,
                                         int stripWidth, int stripHeight,
                                         int color, int alphaByte) {
        // The image is at least a tenth of the screen tall. With a stripHeight of 0, no tile is
        // drawn.
        int baseHeight = Math.max(stripHeight, GameCore.height / 10);
        int alphaPixels[] =
                new int[stripWidth * baseHeight];
        // Alpha goes in the top byte and the color keeps only its low 24 bits, so alpha 128 with
        // color 0x0000ff packs both into one pixel.
        int pixel = alphaByte << 24 | color & 0xffffff;
        for (int i = alphaPixels.length; --i >= 0;)
            alphaPixels[i] = pixel;

        Image alphaStrip =
                Image.createRGBImage(alphaPixels, stripWidth, baseHeight, true);
        graphics.setClip(x, y, stripWidth, stripHeight);
        // baseHeight is never below stripHeight, so any positive height gives one tile: 20 over a
        // base of 32 gives 0, plus 1 for the remainder.
        int tiles = stripHeight / baseHeight;
        if (stripHeight % baseHeight != 0)
            tiles++;
        for (int tile = 0; tile < tiles; tile++)
            graphics.drawImage(alphaStrip, x, y + tile * stripHeight, 20);

        // Resets the clip to the full screen, not to whatever clip the caller had.
        graphics.setClip(0, 0, GameCore.width, GameCore.height);
    }
}
