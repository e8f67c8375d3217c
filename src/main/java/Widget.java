/*
 * Base for items placed in a WidgetPanel. It holds position, size, draw layer and name.
 * paintIfVisible skips items outside the parent's widened view and calls drawAt with coordinates
 * relative to the scroll offset. The parent must be set through setParent, which
 * WidgetPanel.addWidget does, before painting.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Widget {

    public int left;
    public int top;
    public int width;
    public int height;
    public int layer;
    public String name = "";
    private WidgetPanel parent;
    private boolean hidden = false;
    public boolean shown = true;

    public final void setPosition(int x, int y)
    {
        left = x;
        top = y;
    }

    public abstract void drawAt(Graphics g, int x, int y, int viewWidth, int viewHeight);

    // Draws the widget only when its bounds meet the parent's view area, widened by a margin.
    public final void paintIfVisible(Graphics g)
    {
        // The box treats left as the horizontal centre and top as the bottom edge. With left 100,
        // width 20, top 50 and height 30, it spans x 90..110 and y 20..50.
        int x = left - width / 2;
        int y = top - height;
        int w = width;
        int h = height;
        // The area extends left by 2*width and up by 2*height. Its right edge stays at scroll+view
        // and its bottom reaches scroll+view+height. Example: scroll 0, view 240, width 20 gives x
        // -40..240.
        int areaX = WidgetPanel.getScrollX(parent) - 2 * width;
        int areaY = WidgetPanel.getScrollY(parent) - 2 * height;
        int areaW = WidgetPanel.getViewWidth(parent) + 2 * width;
        int areaH = WidgetPanel.getViewHeight(parent) + 3 * height;
        // The first clause is an overlap test. The corner checks then require a corner of either
        // box to lie inside the other.
        boolean visible = (x <= areaX + areaW && y <= areaY + areaH && x + w >= areaX && y + h >= areaY) && (contains(x, y, areaX, areaY, areaW, areaH) || contains(x + w, y, areaX, areaY, areaW, areaH) || contains(x, y + h, areaX, areaY, areaW, areaH) || contains(x + w, y + h, areaX, areaY, areaW, areaH) || contains(areaX, areaY, x, y, w, h) || contains(areaX + areaW, areaY, x, y, w, h) || contains(areaX, areaY + areaH, x, y, w, h) || contains(areaX + areaW, areaY + areaH, x, y, w, h));
        if (visible)
            drawAt(g, left - WidgetPanel.getScrollX(parent), top - WidgetPanel.getScrollY(parent), WidgetPanel.getViewWidth(parent), WidgetPanel.getViewHeight(parent));
    }

    private static boolean contains(int px, int py, int rx, int ry, int rw, int rh)
    {
        // Edges are inclusive, so boxes that only touch still count.
        return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
    }

    static void setParent(Widget widget, WidgetPanel panel)
    {
        WidgetPanel owner = panel;
        widget.parent = owner;
    }
}
