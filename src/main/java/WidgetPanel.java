/*
 * Keeps widgets in a scrolling view. addWidget sets each widget's parent and grows the content
 * size to cover it. scrollTo centres the view with clamping. paint sorts the widgets, then draws
 * each shown one through paintIfVisible, which reads scroll and view size through the static
 * getters. Blocks are widgets also kept in a second list; once enabled they further clamp
 * scrolling, and showBlock hides all but one.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WidgetPanel {

    private Vector widgets;
    private Vector blocks;
    private int contentWidth;
    private int contentHeight;
    private int scrollX;
    private int scrollY;
    private int viewWidth;
    private int viewHeight;
    private boolean useBlocks = false;
	
    public final void enableBlocks(boolean enabled)
    {
        useBlocks = true;
    }

    public final int getContentHeight()
    {
        return contentHeight;
    }

    public final int getContentWidth()
    {
        return contentWidth;
    }

    public WidgetPanel(int x, int y, int width, int height)
    {
        viewWidth = width;
        viewHeight = height;
        // Content is still 0 here, so the scroll becomes 0. useBlocks is false, so the still-null
        // blocks list is not read.
        scrollTo(0, 0, 10);
        contentWidth = 0;
        contentHeight = 0;
        widgets = new Vector();
        blocks = new Vector();
    }

    // Centers the view on the given point, clamped to the content and, when enabled, to the block bounds.
    public final void scrollTo(int targetX, int targetY, int step)
    {
        // Example with view 240 and content 600: target 100 gives -20, clamped to 0; target 550
        // gives 430, and since 430+240 > 600 it becomes 360.
        int newX = targetX - viewWidth / 2;
        int newY = targetY - viewHeight / 2;
        if (viewWidth > contentWidth) {
            newX = 0;
        } else if (newX < 0) {
            newX = 0;
        } else if (newX + viewWidth > contentWidth) {
            newX = contentWidth - viewWidth;
        }
        if (viewHeight > contentHeight) {
            newY = 0;
        } else if (newY < 0) {
            newY = 0;
        } else if (newY + viewHeight > contentHeight) {
            newY = contentHeight - viewHeight;
        }
        // Each block larger than the view on an axis pulls the position inside it. Blocks run from
        // last added to first, so the first added has the final say; the x clamp is repeated after
        // y.
        if (useBlocks) {
            int y = newY;
            int x = newX;
            int index = blocks.size();
            do {
                if (--index < 0)
                    break;
                Block block;
                int blockLeft = (block = (Block) blocks.elementAt(index)).left;
                int blockRight = block.left + block.width;
                int blockWidth = block.width;
                int blockHeight = block.height;
                int blockTop = block.top;
                int blockBottom = block.top + block.height;
                if (viewWidth < blockWidth) {
                    if (x < blockLeft)
                        x = blockLeft;
                    else if (x + viewWidth > blockRight)
                        x = blockRight - viewWidth;
                }
                if (viewHeight < blockHeight) {
                    if (y < blockTop)
                        y = blockTop;
                    else if (y + viewHeight > blockBottom)
                        y = blockBottom - viewHeight;
                }
                if (viewWidth < blockWidth) {
                    if (x < blockLeft)
                        x = blockLeft;
                    else if (x + viewWidth > blockRight)
                        x = blockRight - viewWidth;
                }
            } while (true);
            scrollX = x;
            scrollY = y;
            return;
        } else {
            scrollX = newX;
            scrollY = newY;
        }
    }

    public final void addWidget(Widget widget, int layer)
    {
        widget.layer = layer;
        widget.shown = true;
        widgets.addElement(widget);
        Widget.setParent(widget, this);
        // The content size only grows. It uses left+width and top+height even though painting
        // treats left as a centre.
        contentWidth = Math.max(contentWidth, widget.left + widget.width);
        contentHeight = Math.max(contentHeight, widget.top + widget.height);
    }

    public final void addBlock(Block block, String blockName)
    {
        block.name = blockName;
        blocks.addElement(block);
        // Blocks enter as layer 0, which the sort's outer step skips.
        addWidget(block, 0);
    }

    public final void showBlock(String blockName)
    {
        // Only blocks named with the "block" prefix are touched: the exact name match is shown and
        // the others are hidden.
        for (int i = 0; i < blocks.size(); i++)
            if (((Widget) blocks.elementAt(i)).name.startsWith("block"))
                if (((Widget) blocks.elementAt(i)).name.equals(blockName)) {
                    ((Widget) blocks.elementAt(i)).shown = true;
                } else {
                    ((Widget) blocks.elementAt(i)).shown = false;
                }
    }

    public final void paint(Graphics g)
    {
        sortWidgets();
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            if (((Widget) widgets.elementAt(i)).shown)
                ((Widget) widgets.elementAt(i)).paintIfVisible(g);
        }

    }

    /**
     * Selection sort by top, ascending, so higher items draw first. Positions whose widget is
     * layer 0 are skipped, but the inner search checks every later widget. A layer-2 candidate
     * wins only if its top is over 100 less: against minTop 300, 250 is not picked but 150 is.
     */
    public final void sortWidgets()
    {
        int count = widgets.size();
        for (int i = 0; i < count - 1; i++) {
            if (((Widget) widgets.elementAt(i)).layer != 0) {
                int minTop = ((Widget) widgets.elementAt(i)).top;
                int minIndex = i;
                for (int j = i + 1; j < count; j++) {
                    int top = ((Widget) widgets.elementAt(j)).top;
                    if (((Widget) widgets.elementAt(j)).layer == 2) {
                        if (top + 100 < minTop) {
                            minTop = top;
                            minIndex = j;
                        }
                    } else if (top < minTop) {
                        minTop = top;
                        minIndex = j;
                    }
                }

                if (minIndex != i) {
                    Object swapped = widgets.elementAt(i);
                    widgets.setElementAt(widgets.elementAt(minIndex), i);
                    widgets.setElementAt(swapped, minIndex);
                }
            }
        }

    }

    public final void fitToScreen()
    {
        // The scroll is not recomputed until the next scrollTo.
        viewWidth = GameCore.width;
        viewHeight = GameCore.height;
    }

    /**
     * Static accessors that Widget uses to read the view and scroll.
     */
    static int getScrollX(WidgetPanel panel)
    {
        return panel.scrollX;
    }

    static int getScrollY(WidgetPanel panel)
    {
        return panel.scrollY;
    }

    static int getViewWidth(WidgetPanel panel)
    {
        return panel.viewWidth;
    }

    static int getViewHeight(WidgetPanel panel)
    {
        return panel.viewHeight;
    }
}
