/*
 * Shows a full-screen modal whose behaviour depends on mode: 0 shows text, with '*' starting new
 * lines, for a fixed time; 1 shows a prompt with two choices; 2 shows sprite frame 0 with frames 1
 * and 2 as buttons; 3 plays the sprite's frames as a fading slideshow; 4 pages through wrapped
 * text. update prepares the mode's data and then blocks in a loop that redraws every 50 ms until
 * finished is set. render draws from fields filled by update and wrapText, and it stores positions
 * that pointerPressed tests against. The input handlers, the mode 0 timer and the mode 3 slideshow
 * set finished, and the chosen option is left in selectedFirst.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends Screen {

    private int sW;
    private int sH;
    private int refTxt_height;
    private int mode;
    public boolean selectedFirst;
    private FrameTimer timer = new FrameTimer();
    private SpriteSheet sprite;
    private String text;
    private String[] words;
    private String[] wrappedLines;
    private String[] options;
    private String[] lines;
    private String[] labels;
    private String title;
    private int[] optionX;
    private int[] optionY;
    private int counter;
    private int duration;
    private int alpha;
    private int color;
    private int maxLineWidth;
    private int totalHeight;
    private int wrappedHeight;
    private int midX;
    private int midY;
    private int spriteAX;
    private int spriteAY;
    private int spriteBX;
    private int spriteBY;
    private int centerX;
    private int centerY;
    private int selected;
    /**
     * Highlighted choice in mode 1 (0 or 1, starting at 1 so the second choice is lit); in mode 2
     * it is set to 1 or 2 for the sprite picked.
     */
    private int selection;
    private int ticks;
    private int frameIndex;
    private int lineGap;
    private boolean multiline;
    private boolean finished;

    /**
     * With two or more '*'-separated lines, the info font measures the block height (line heights
     * only, no gaps) and a gap of two thirds of a line, both for render.
     */
    public MessageScreen(int mode, String text) {
        this.mode = mode;
        this.text = text;
        this.color = 15314;
        this.lines = Text.split(this.text, '*');
        if (this.lines.length > 1) {
            Text.selectFont("info");

            int maxWidth = 0;

            for(int idx = 0; idx < this.lines.length; ++idx) {
                if (Text.stringWidth(this.lines[idx]) > maxWidth) {
                    maxWidth = Text.stringWidth(this.lines[idx]);
                }
            }

            this.totalHeight = this.lines.length * Text.stringHeight(this.lines[0]);
            this.lineGap = 2 * Text.stringHeight(this.lines[0]) / 3;
            this.multiline = true;
            this.alpha = 255;
        }

    }

    /**
     * Slideshow over the sprite's frames, each held for 100 paint calls over a background of
     * color.
     */
    public MessageScreen(SpriteSheet sprite, int color, int reserved) {
        this.mode = 3;
        this.sprite = sprite;
        this.counter = 100;
        this.duration = 100;
        this.frameIndex = 0;
        this.color = color;
        this.alpha = 255;
    }

    /**
     * Caches screen size and text height, prepares the mode's data, then loops until finished, so
     * it returns only when the screen is done.
     */
    public final void update() {
        this.sW = GameCore.width;
        this.sH = GameCore.height;
        Text.selectFont("info");
        this.refTxt_height = Text.stringHeight("I");
        this.ticks = 0;
        this.selection = 1;
        this.selectedFirst = false;
        switch(this.mode) {
            case 0:
            default:
                break;
            case 1:
                // Text needs at least three '$'-separated parts: parts 0 and 1 are the choices,
                // part 2 the prompt drawn above them.
                this.options = Text.split(this.text, '$');
                this.optionX = new int[this.options.length];
                this.optionY = new int[this.options.length];
                break;
            case 4:
                // Text is title '#' body; wrapText must run after sW, sH and refTxt_height are set
                // above, because its page size comes from them.
                this.lines = Text.split(this.text, '#');
                this.labels = Resources.stringsAt(21);
                this.title = this.lines[0];
                this.words = Text.split(this.lines[1], ' ');
                this.wrapText();
                this.selected = 0;
        }

        this.running = true;

        do {
            this.timer.markStart();
            switch(this.mode) {
                // finished is set on the 51st pass, about 2.5 seconds at 50 ms a pass; other modes
                // end from input or from render.
                case 0:
                    ++this.ticks;
                    if (this.ticks > 50) {
                        this.finished = true;
                    }
            }

            GameCore.redraw();
            this.timer.sleepRemaining(50L);
        } while(!this.finished);

        this.running = false;
    }

    public final void render(Graphics g) {
        switch(this.mode) {
            case 0:
                g.setColor(this.color);
                g.fillRect(0, 0, this.sW, this.sH);
                Text.selectFont("info");
                if (!this.multiline) {
                    Text.drawString(g, this.sW / 2, this.sH / 2, 3, this.text);
                } else {
                    for(int i = 0; i < this.lines.length; ++i) {
                        // With sH 320, three 15-pixel lines and a gap of 10, the block starts at
                        // (320 - 45) / 2 = 137 and the lines sit at 137, 162 and 187.
                        Text.drawString(g, this.sW / 2, (this.sH - this.totalHeight) / 2 + i * (Text.stringHeight(this.lines[i]) + this.lineGap), 3, this.lines[i]);
                    }
                }
                break;
            case 1:
                g.setColor(32466);
                g.fillRect(0, 0, this.sW, this.sH);
                Text.selectFont("info");
                Text.drawString(g, (this.sW - Text.stringWidth(this.options[2])) / 2, this.sH / 2 - this.sH / 2 / 10, 20, this.options[2]);

                // With three parts, only options[0] and options[1] are drawn; the one matching
                // selection uses the info font, the other the deselected font.
                for(int i = 0; i < this.options.length - 1; ++i) {
                    if (i == this.selection) {
                        Text.selectFont("info");
                    } else {
                        Text.selectFont("deselected");
                    }

                    // Each choice is centered in its half of the width; with sW 240, a 40-pixel
                    // option 1 gets x 120 + 40 = 160.
                    this.optionX[i] = this.sW / 2 * i + (this.sW / 2 - Text.stringWidth(this.options[i])) / 2;
                    this.optionY[i] = this.sH / 2 + this.sH / 2 / 10;
                    Text.drawString(g, this.optionX[i], this.optionY[i], 20, this.options[i]);
                }
                break;
            case 2:
                this.midX = this.sW / 2;
                this.midY = this.sH / 2;
                // Frames 1 and 2 become buttons inset half their own size from the lower-left and
                // lower-right corners; a 40-wide frame 2 on a 240-wide screen starts at x 180.
                this.spriteAX = this.sprite.getFrameWidth(1) / 2;
                this.spriteAY = this.sH - 3 * this.sprite.getFrameHeight(1) / 2;
                this.spriteBX = this.sW - 3 * this.sprite.getFrameWidth(2) / 2;
                this.spriteBY = this.sH - 3 * this.sprite.getFrameHeight(2) / 2;
                g.setColor(32466);
                g.fillRect(0, 0, this.sW, this.sH);
                this.sprite.draw(g, 0, this.midX, this.midY, 33, 0);
                this.sprite.draw(g, 1, this.spriteAX, this.spriteAY, 20, 0);
                this.sprite.draw(g, 2, this.spriteBX, this.spriteBY, 20, 0);
                break;
            case 3:
                g.setColor(this.color);
                this.midX = this.sW / 2;
                this.midY = this.sH / 2;
                // The slideshow clock runs in paint, so a frame lasts duration paint calls;
                // update has no mode 3 case.
                --this.counter;
                // The paint that brings counter to 0 draws nothing, resets alpha and advances the
                // frame; past the last frame the index is clamped and finished ends update's loop.
                if (this.counter > 0) {
                    g.fillRect(0, 0, this.sW, this.sH);
                    this.sprite.draw(g, this.frameIndex, this.midX, this.midY, 3, 0);
                    // fade in during the first 15 ticks, fade out during the last 15
                    if (this.counter >= this.duration - 15) {
                        // With duration 100 this runs for counter 99 down to 85, taking the
                        // overlay alpha from 255 to 30.
                        this.alpha = this.alpha - 15;
                        Renderer.fillScreenAlpha(g, 32466, this.alpha);
                    }

                    if (this.counter <= 14) {
                        // Runs for counter 14 down to 1, taking alpha from 30 back up to 240.
                        this.alpha = this.alpha + 15;
                        Renderer.fillScreenAlpha(g, 32466, this.alpha);
                    }
                } else {
                    this.counter = this.duration;
                    this.alpha = 255;
                    ++this.frameIndex;
                    if (this.frameIndex > this.sprite.getFrameCount() - 1) {
                        this.frameIndex = this.sprite.getFrameCount() - 1;
                        this.finished = true;
                    }
                }
                break;
            case 4:
                g.setColor(32466);
                g.fillRect(0, 0, this.sW, this.sH);
                Text.selectFont("info");
                this.midX = this.sW / 2;
                this.midY = this.refTxt_height;
                // Centers a wrappedHeight-tall page in the space below the title; with sH 320 and
                // 16-pixel text and title, that space starts at 32, wrappedHeight is 256 and
                // centerY is 48.
                this.centerY = this.midY + Text.stringHeight(this.title) + (this.sH - (this.midY + Text.stringHeight(this.title)) - this.wrappedHeight) / 2;
                this.centerX = this.sW / 2;
                Text.drawString(g, this.midX, this.midY, 17, this.title);
                Text.drawString(g, this.centerX, this.centerY, 17, this.wrappedLines[this.selected]);
                // The bottom bar is one text line tall and split in half, matching the tap zones
                // in pointerPressed; the left label only appears past the first page.
                Renderer.fillRectAlpha(g, 0, this.sH - this.refTxt_height, this.sW, this.refTxt_height, 32466, 80);
                g.setColor(32466);
                g.drawLine(this.sW / 2, this.sH - this.refTxt_height, this.sW / 2, this.sH);
                if (this.selected != 0) {
                    Text.drawString(g, this.refTxt_height, this.sH - this.refTxt_height, 20, this.labels[0]);
                }

                Text.drawString(g, this.sW - Text.stringWidth(this.labels[1]) - this.refTxt_height, this.sH - this.refTxt_height, 20, this.labels[1]);
                break;
            default:
                break;
        }

    }

    public final void pointerPressed(int x, int y) {
        switch(this.mode) {
            case 1:
                if (Collision.intersects(x, y, 0, 0, this.optionX[0], this.optionY[0], Text.stringWidth(this.options[0]), Text.stringHeight(this.options[0]))) {
                    this.selection = 0;
                    this.finished = true;
                    this.selectedFirst = true;
                } else if (Collision.intersects(x, y, 0, 0, this.optionX[1], this.optionY[1], Text.stringWidth(this.options[1]), Text.stringHeight(this.options[1]))) {
                    this.selection = 1;
                    this.finished = true;
                    this.selectedFirst = false;
                }
                break;
            case 2:
                // Hit tests use strict bounds on the button positions stored by the last render.
                boolean hitA = x > this.spriteAX && x < this.spriteAX + this.sprite.getFrameWidth(1) && y > this.spriteAY && y < this.spriteAY + this.sprite.getFrameHeight(1);
                boolean hitB = x > this.spriteBX && x < this.spriteBX + this.sprite.getFrameWidth(2) && y > this.spriteBY && y < this.spriteBY + this.sprite.getFrameHeight(2);
                if (hitA) {
                    this.selection = 1;
                    this.selectedFirst = true;
                    this.finished = true;
                } else if (hitB) {
                    this.selection = 2;
                    this.finished = true;
                }
                break;
            case 3:
            default:
                break;
            case 4:
                // Bottom-bar taps become key 6 (left half) or 7 (right half), so touch paging runs
                // through keyPressed.
                if (Collision.intersects(x, y, 0, 0, 0, this.sH - this.refTxt_height, this.sW / 2, this.sH)) {
                    this.keyPressed(6);
                } else if (Collision.intersects(x, y, 0, 0, this.sW / 2, this.sH - this.refTxt_height, this.sW, this.sH)) {
                    this.keyPressed(7);
                }
        }

    }

    public final void keyPressed(int key) {
        switch(this.mode) {
            case 0:
            default:
                break;
            case 1:
                switch(key) {
                    case 4096:
                        // Keys 4096 and 8192 both swap the highlight, wrapping selection between 0
                        // and 1 and flipping selectedFirst to match.
                        this.selectedFirst = !this.selectedFirst;
                        ++this.selection;
                        if (this.selection > 1) {
                            this.selection = 0;
                        }
                        break;
                    case 8192:
                        this.selectedFirst = !this.selectedFirst;
                        --this.selection;
                        if (this.selection < 0) {
                            this.selection = 1;
                        }
                        break;
                    case 5:
                        if (this.mode != 3) {
                            this.finished = true;
                        }
                        break;
                    case 6:
                        this.selectedFirst = true;
                        this.finished = true;
                        break;
                    case 7:
                        this.selectedFirst = false;
                        this.finished = true;
                }
                break;
            case 2:
                switch(key) {
                    case 5:
                        if (this.mode != 3) {
                            this.finished = true;
                        }
                        break;
                    case 6:
                        this.selectedFirst = true;
                        this.finished = true;
                        break;
                    case 7:
                        this.selectedFirst = false;
                        this.selection = 2;
                        this.finished = true;
                }
            case 3:
                break;
            case 4:
                // 4096 and 6 go back a page, while 8192, 5 and 7 go forward; 6 on the first page
                // closes the screen.
                switch(key) {
                    case 4096:
                        --this.selected;
                        break;
                    case 8192:
                        ++this.selected;
                        break;
                    case 5:
                        ++this.selected;
                        break;
                    case 6:
                        if (this.selected == 0) {
                            this.finished = true;
                        } else {
                            --this.selected;
                        }
                        break;
                    case 7:
                        ++this.selected;
                }

                // Going forward from the last page keeps it shown and finishes; with three pages,
                // forward from page 2 stays on 2 and closes.
                if (this.selected < 0) {
                    this.selected = 0;
                } else if (this.selected > this.wrappedLines.length - 1) {
                    this.selected = this.wrappedLines.length - 1;
                    this.finished = true;
                }
        }

    }

    /**
     * Refreshes the cached size; mode 4 re-pages because line width and page height come from sW
     * and sH.
     */
    public final void onExit() {
        this.sW = GameCore.width;
        this.sH = GameCore.height;
        Text.reset();
        if (this.mode == 4) {
            this.wrapText();
        }
    }

    // Splits the words into pages; lines within a page are separated by " ~".
    private void wrapText() {
        Text.selectFont("info");
        // Page area is the screen less four text heights each way, and the line pitch is a text
        // height plus a word height: with sW 240, sH 320 and 16-pixel text that is 176 by 256
        // pixels, a pitch of 32 and 8 lines per page.
        this.maxLineWidth = this.sW - 4 * this.refTxt_height;
        this.wrappedHeight = this.sH - 4 * this.refTxt_height;
        this.totalHeight = this.refTxt_height + Text.stringHeight(this.words[0]);
        int maxLinesPerPage = this.wrappedHeight / this.totalHeight;
        int lineCount = 0;
        int pageIdx = 0;

        String linePart;
        // Ten page slots, so the body must fit in ten pages.
        String[] textLines = new String[10];

        String fullLine = "";
        String fullText = "";


        for(int i = 0; i < this.words.length; ++i) {
            // The test counts the open line with its trailing space plus the next word; on
            // overflow the line is closed with ' ~' and the word starts a new one.
            if (Text.stringWidth(fullLine) + Text.stringWidth(this.words[i]) > this.maxLineWidth) {
                StringBuffer tmp = new StringBuffer();
                linePart = fullText;
                StringBuffer pageBuffer = tmp.append(linePart);
                fullText = pageBuffer.append(fullLine).append(" ~").toString();
                fullLine = "";
                ++lineCount;
            }

            // When closing a line fills the page, the page is stored before the word is added, so
            // that word opens the next page.
            if (lineCount == maxLinesPerPage) {
                textLines[pageIdx] = fullText;
                fullLine = "";
                fullText = "";
                ++pageIdx;
                lineCount = 0;
            }

            StringBuffer lineBuffer = (new StringBuffer()).append(fullLine);
            fullLine = lineBuffer.append(this.words[i]).append(" ").toString();
            // Keeps the slot in step with the page built so far; after the loop the open line is
            // appended to the last page.
            textLines[pageIdx] = fullText;
        }


        StringBuffer lastBuffer = new StringBuffer();
        linePart = fullText;
        StringBuffer lastPage = lastBuffer.append(linePart);
        textLines[pageIdx] = lastPage.append(fullLine).toString();
        this.wrappedLines = Collision.trimNulls(textLines);
    }


}
