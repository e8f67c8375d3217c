import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The string table and the text styles: "info" is highlighted text, "deselected" the dimmed one.
 */
public final class Text {
    private static String tableName;
    private static String[][] table;
    private static Font infoFont;
    private static Font deselectedFont;
    private static Font font;
    private static int color;

    /** The table: one row a line, the strings of a row separated by '|'. */
    public static String[][] load(String name) {
        if (!name.equals(tableName)) {
            try {
                DataInputStream stream = Sound.openStream(name);
                // available() need not cover a whole resource, so the stream is read to its end.
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                for (int b; (b = stream.read()) >= 0;)
                    data.write(b);
                stream.close();
                String text = new String(data.toByteArray(), "UTF-8");
                // A last line break ends the last row rather than starting another.
                if (text.endsWith("\n"))
                    text = text.substring(0, text.length() - 1);
                String[] rows = split(text, '\n');
                table = new String[rows.length][];
                for (int i = 0; i < rows.length; i++) {
                    String row = rows[i];
                    if (row.endsWith("\r"))
                        row = row.substring(0, row.length() - 1);
                    table[i] = split(row, '|');
                }
                tableName = name;
            } catch (Exception exception) {
                throw new RuntimeException("Error loading: " + name);
            }
        }
        return table;
    }

    /** Picks the style's font; the size follows the screen width. */
    public static void loadFont(String style) {
        int size = GameCore.width < 176 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM;
        if (style.equals("info"))
            infoFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size);
        else
            deselectedFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size);
    }

    public static void selectFont(String style) {
        if (style.equals("info")) {
            if (infoFont == null)
                loadFont(style);
            font = infoFont;
            color = 0xffffff;
        } else {
            if (deselectedFont == null)
                loadFont(style);
            font = deselectedFont;
            color = 0x9fb8d0;
        }
    }

    /** Drops the fonts, so that they are picked again for a new screen size. */
    public static void reset() {
        infoFont = null;
        deselectedFont = null;
        font = null;
    }

    private static Font font() {
        if (font == null)
            selectFont("info");
        return font;
    }

    public static int stringWidth(String text) {
        return font().stringWidth(text);
    }

    public static int stringHeight(String text) {
        return font().getHeight();
    }

    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + 1)
            parts.addElement(text.substring(start, end));
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Draws the text in the selected style, one line for each part between '~'. VCENTER centres
     * the block of lines on y; an anchor with no vertical part is taken as TOP.
     */
    public static void drawString(Graphics g, int x, int y, int anchor, String text) {
        String[] lines = split(text, '~');
        int lineHeight = font().getHeight();
        if ((anchor & Graphics.VCENTER) != 0)
            y -= lines.length * lineHeight / 2;
        int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        int vertical = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE);
        g.setFont(font);
        g.setColor(color);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], x, y + i * lineHeight,
                (horizontal == 0 ? Graphics.LEFT : horizontal) | (vertical == 0 ? Graphics.TOP : vertical));
    }
}
