/*
 * Draws a text banner across the bottom of the screen, with an optional icon at its left, and
 * scrolls the text left five pixels per paint. setText restarts the scroll only for new text, and
 * paint advances it. After one pass the text either stops showing or, when the four-argument
 * constructor set loop, restarts from the right edge.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Caption screen.
 */
public final class Caption {
    boolean done = false;
    private int scrollX;
    private int textWidth;
    private String resourceName;
    private String text = "";
    private SpriteSheet iconSet;
    private int iconWidth;
    private boolean showIcon;
    private int iconIndex;
    boolean dismissed = false;
    private boolean loop;

    /** Initialize the footer element. */
    public Caption(String resourceName, SpriteSheet iconSet,
        int iconHeight) {
        loop = false;
        iconIndex = 0;
        this.iconSet = iconSet;
        iconWidth = this.iconSet.getFrameHeight(iconIndex);
        this.resourceName = resourceName;
        Text.loadFont(this.resourceName);
        Text.selectFont(this.resourceName);
    }

    public Caption(String resourceName, SpriteSheet iconSet, int iconHeight, boolean flag) {
        loop = false;
        iconIndex = 0;
        this.iconSet = iconSet;
        iconWidth = this.iconSet.getFrameHeight(iconIndex);
        this.resourceName = resourceName;
        Text.loadFont(this.resourceName);
        Text.selectFont(this.resourceName);
        loop = true;
    }

    /** Set the text shown in the footer. */
    public final void setText(String text, boolean hasIcon) {
        showIcon = hasIcon;
        // The same text leaves the scroll position alone, so calling this every frame does not
        // restart it; showIcon still updates.
        if (text.compareTo(this.text) != 0) {
            this.text = text;
            textWidth = Text.stringWidth(this.text);
            scrollX = GameCore.width + GameCore.height / 30;
            done = false;
        }
    }

    /** Draw the footer. */
    public final void paint(Graphics g) {
        // Geometry is in thirtieths of the screen height. At height 300: bannerY 260, bannerHeight
        // 30, baseY 270.
        int bannerHeight = GameCore.height / 30 * 3;
        int baseY = GameCore.height / 30 * 27;
        int bannerY = GameCore.height / 30 * 26;
        if (!dismissed && text.compareTo("") != 0 && !done) {
            int oldColor = g.getColor();
            g.setColor(0xff);
            g.fillRect(0, bannerY, GameCore.width, bannerHeight);
            g.setColor(oldColor);
            if (showIcon) {
                // iconWidth holds the icon frame's height, so subtracting half of it centers the
                // icon vertically on bannerY.
                iconSet.draw(g, iconIndex, GameCore.height / 30 / 2,
                              bannerY - iconWidth / 2, 20, 0);
            }
            // Font selection goes through static Text calls, so this caption's font is selected
            // again before each draw.
            Text.selectFont(resourceName);
            Text.drawString(g, scrollX, baseY, 4, text);
            scrollX -= 5;
            // Once the text's right end is a thirtieth of the height past the left edge, done
            // stops further drawing, or loop moves the text back beyond the right edge.
            if (scrollX + textWidth < -(GameCore.height / 30)) {
if (!loop) done = true;else scrollX = GameCore.width + GameCore.height / 30;
                return;
            }
        }
    }
}
