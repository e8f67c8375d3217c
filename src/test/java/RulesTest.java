/*
 * Each test builds its objects straight from jar resources and checks them in isolation, without
 * the screen stack. The checks cover Collision's box tests and array trimming, scrolling and block
 * toggling in WidgetPanel, Block's tile maps, Mover's stepping, the movement states of Monster and
 * Runner, SpriteSheet decoding, and Text's table and line drawing. The world helper gives Monster
 * and Runner a minimal Options in the play state to read from. The drawn helper turns a sprite
 * frame into plain RGB pixels, and sheet turns a list of byte values into a sheet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, class by class; the host is started for its lcdui images only.
 */
public class RulesTest {

    @BeforeClass
    public static void start() {
        // Host.boot starts the headless host only on its first call in the JVM, so this class can
        // share one host with JobsTest whichever of them runs first.
        Host.boot();
    }

    @Test
    public void collisionTestsPointsAndRectanglesInclusivelyAndTrimsAtTheFirstNull() {
        assertTrue(Collision.intersects(0, 0, 0, 0, 0, 0, 10, 10));
        // A zero-size first box acts as a point: (10, 10) on the far corner of the 10x10 box still
        // hits, so edges count, while x 11 or y -1 falls outside.
        assertTrue(Collision.intersects(10, 10, 0, 0, 0, 0, 10, 10));
        assertFalse(Collision.intersects(11, 5, 0, 0, 0, 0, 10, 10));
        assertFalse(Collision.intersects(5, -1, 0, 0, 0, 0, 10, 10));
        // A rectangle up and left of the second overlaps it by its size; a plus sign overlaps
        // with no corner of either inside the other.
        assertTrue(Collision.intersects(-5, -5, 10, 10, 0, 0, 10, 10));
        assertTrue(Collision.intersects(-5, 4, 20, 2, 4, -5, 2, 20));
        // The elements before the first null are kept, so "c" after the null is dropped as well.
        assertArrayEquals(new String[] {"a", "b"}, Collision.trimNulls(new String[] {"a", "b", null, "c"}));
        // The last slot is never copied.
        assertArrayEquals(new String[] {"a"}, Collision.trimNulls(new String[] {"a", "b"}));
        // An empty array yields an empty result rather than failing.
        assertEquals(0, Collision.trimNulls(new String[0]).length);
    }

    @Test
    public void widgetPanelClampsScrollingAndTogglesLevelBlocks() {
        SpriteSheet tiles = new SpriteSheet("tiles.lmb");
        WidgetPanel panel = new WidgetPanel(0, 0, 176, 220);
        Block street = new Block("tutorial.bin", tiles, 0, 0, false);
        panel.addBlock(street, "background");
        // With a single block, the content size is that block's own size.
        assertEquals(street.width, panel.getContentWidth());
        assertEquals(street.height, panel.getContentHeight());
        // Negative targets clamp the scroll to 0 on both axes.
        panel.scrollTo(-50, -50, 10);
        assertEquals(0, WidgetPanel.getScrollX(panel));
        assertEquals(0, WidgetPanel.getScrollY(panel));
        // scrollTo centres the view on the point by taking off half the view: 176 / 2 = 88 across
        // and 220 / 2 = 110 down.
        panel.scrollTo(street.width / 2, street.height / 2, 10);
        assertEquals(street.width / 2 - 88, WidgetPanel.getScrollX(panel));
        assertEquals(street.height / 2 - 110, WidgetPanel.getScrollY(panel));
        // Targets past the content clamp to the content size minus the view size.
        panel.scrollTo(5000, 5000, 10);
        assertEquals(street.width - 176, WidgetPanel.getScrollX(panel));
        assertEquals(street.height - 220, WidgetPanel.getScrollY(panel));
        // With blocks enabled the view also stays inside each block larger than it.
        panel.addWidget(new Animation(tiles, 0, 5000, 0, 20), 1);
        // With blocks off, the widget placed at x 5000 widens the content past the street, so the
        // view may scroll out to it.
        panel.scrollTo(5000, 0, 10);
        assertEquals(5000 + 16 - 176, WidgetPanel.getScrollX(panel));
        panel.enableBlocks(true);
        // The same target is held back to the street's right edge once blocks are enabled.
        panel.scrollTo(5000, 0, 10);
        assertEquals(street.width - 176, WidgetPanel.getScrollX(panel));
        // A view larger than the content stays at 0.
        WidgetPanel wide = new WidgetPanel(0, 0, 1000, 1000);
        wide.addBlock(street, "background");
        wide.scrollTo(500, 500, 10);
        assertEquals(0, WidgetPanel.getScrollX(wide));
        // Only blocks named "block..." are toggled.
        Block first = new Block("blocks0.bin", tiles, 0, 0, false);
        Block second = new Block("blocks1.bin", tiles, 0, 0, false);
        panel.addBlock(first, "block0");
        panel.addBlock(second, "block1");
        // showBlock("block1") shows that block and hides block0, while the street added as
        // "background" keeps its shown flag.
        panel.showBlock("block1");
        assertFalse(first.shown);
        assertTrue(second.shown);
        assertTrue(street.shown);
        panel.showBlock("block0");
        assertTrue(first.shown);
        assertFalse(second.shown);
    }

    @Test
    public void blockReadsItsMapAndBlocksOnNonZeroTiles() {
        // The obstacle map read with objetos.lmb has 16-pixel tiles and 240 columns.
        Block obstacles = new Block("blocks5.bin", new SpriteSheet("objetos.lmb"), 0, 0, false);
        assertTrue(obstacles.loaded);
        assertEquals(16, obstacles.getTileSize());
        assertEquals(240 * 16, obstacles.width);
        int blocked = 0;
        int open = 0;
        // Sampling starts at 8 so each point is a tile's centre; x - 7 and y + 7 stay inside the
        // same tile (8 - 7 = 1, 8 + 7 = 15), so a non-zero tile must block over most of its area.
        for (int x = 8; x < obstacles.width; x += 16) {
            for (int y = 8; y < obstacles.height; y += 16) {
                if (obstacles.getTile(x, y) != 0) {
                    assertTrue(obstacles.isBlocked(x - 7, y + 7));
                    blocked++;
                } else {
                    assertFalse(obstacles.isBlocked(x, y));
                    open++;
                }
            }
        }
        // The map must hold at least one obstacle and more open tiles than blocked ones.
        assertTrue(blocked > 0 && open > blocked);
        // Reads past the right edge give tile 0 and no blocking, instead of throwing.
        assertEquals(0, obstacles.getTile(obstacles.width, 8));
        assertFalse(obstacles.isBlocked(obstacles.width + 5, 8));
        // The street's last column is the goal zone.
        Block street = new Block("mainLevel.bin", new SpriteSheet("tiles.lmb"), 0, 0, false);
        // Rows from y 64 to 208 are tiles 4 to 13. In column 239 each must hold a tile from 24 to
        // 29, and at 238 * 16 + 15, the last pixel of the column before, a lower tile.
        for (int y = 64; y <= 208; y += 16) {
            assertTrue(street.getTile(239 * 16, y) >= 24 && street.getTile(239 * 16, y) <= 29);
            assertTrue(street.getTile(238 * 16 + 15, y) < 24);
        }
        // shiftColumns moves every column one left, the last row too, and wraps the first to the end.
        int bottom = street.height - 1;
        // The bottom row's first, second and last tiles are read before the shift. Afterwards the
        // second sits at 0, the last one column in from the end (width - 1 - 16), and the first at
        // the end.
        byte first = street.getTile(0, bottom);
        byte second = street.getTile(16, bottom);
        byte last = street.getTile(street.width - 1, bottom);
        street.shiftColumns();
        assertEquals(second, street.getTile(0, bottom));
        assertEquals(last, street.getTile(street.width - 17, bottom));
        assertEquals(first, street.getTile(street.width - 1, bottom));
        // Any Exception counts as a pass for a missing map.
        try {
            new Block("missing.bin", new SpriteSheet("tiles.lmb"), 0, 0, false);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void moverStepsTowardTheTargetAndSnapsOntoIt() {
        WidgetPanel panel = new WidgetPanel(0, 0, 176, 220);
        panel.addBlock(new Block("mainLevel.bin", new SpriteSheet("tiles.lmb"), 0, 0, false), "background");
        Mover camera = new Mover(panel);
        camera.setPosition(0, 0);
        camera.setTarget(300, 400, 50);
        camera.step();
        // (300, 400) is 500 away: a step of 50 goes (30, 40).
        assertEquals(30, camera.posX);
        assertEquals(40, Host.num(camera, "posY"));
        // A pan along a row: 50, 50, then the last step snaps onto the target and stops.
        camera.setTarget(151, 40, 50);
        // From (30, 40), 151 is 121 away. Two steps of 50 reach 130, and the remaining 21 is less
        // than a step, so the third step lands exactly and clears moving.
        camera.step();
        camera.step();
        assertEquals(130, camera.posX);
        assertTrue(camera.moving);
        camera.step();
        assertFalse(camera.moving);
        assertEquals(151, camera.posX);
        assertEquals(40, Host.num(camera, "posY"));
        // The panel follows the camera: 151 - 88 across, and 0 down, because 40 - 110 clamps to 0.
        assertEquals(151 - 88, WidgetPanel.getScrollX(panel));
        assertEquals(0, WidgetPanel.getScrollY(panel));
        // A target straight below, and one on the spot, stop without dividing by zero.
        camera.setTarget(151, 60, 50);
        // With no horizontal distance the whole step goes down. The 20 left is below 50, so the
        // camera snaps to y 60.
        camera.step();
        assertEquals(60, Host.num(camera, "posY"));
        camera.setTarget(151, 60, 50);
        camera.step();
        assertFalse(camera.moving);
        // startMove starts from its own point at its own speed: 25 of (300, 400) is (15, 20).
        camera.startMove(10, 20, 310, 420, 25);
        camera.step();
        // Starting from (10, 20) and adding (15, 20) gives (25, 40).
        assertEquals(25, camera.posX);
        assertEquals(40, Host.num(camera, "posY"));
    }

    /**
     * Only what Monster and Runner read is set here. The tile sizes are 16, 4 tiles (64) and 13
     * tiles (208), and the upward move below stops at 64. The goal marker sits in column 239, and
     * state 2 is the one in which movement runs.
     */
    private static Options world() {
        Options world = new Options(0);
        world.layers = new WidgetPanel(0, 0, 176, 220);
        world.layers.addBlock(new Block("mainLevel.bin", new SpriteSheet("tiles.lmb"), 0, 0, false), "background");
        world.tileSize = 16;
        world.tileSize4 = 64;
        world.tileSize13 = 208;
        world.goalMarker = new Animation(new SpriteSheet("puertasB.lmb"), 3, 239 * 16, 96, false, 0);
        world.state = 2;
        return world;
    }

    @Test
    public void monsterRunsJumpsSprintsAndRecoversFromAThrow() {
        Options world = world();
        Monster player = new Monster(0, new SpriteSheet("player1.lmb"), 80, 128, world, true, false);
        world.player = player;
        assertEquals(0, player.getState());
        player.changeState(3);
        // In state 3 one update moves the player forward by its speed: 80 becomes 80 + speed.
        player.update();
        assertEquals(80 + player.speed, player.x);
        // Up and down move between the lane bounds only.
        player.setVelocityY(-200);
        // A step of -200 ends on 64, the upper bound set in world().
        player.update();
        assertEquals(64, player.y);
        player.setVelocityY(0);
        // A jump rises 55 pixels and lands where it started, back in state 3.
        player.changeState(5);
        int highest = player.y;
        // Twenty-two updates cover the whole jump. By the eleventh (i == 10) the state has passed
        // from 5 to 6; the peak is 64 - 55 = 9.
        for (int i = 0; i < 22; i++) {
            player.update();
            highest = Math.min(highest, player.y);
            if (i == 10)
                assertEquals(6, player.getState());
        }
        assertEquals(3, player.getState());
        assertEquals(64 - 55, highest);
        assertEquals(64, player.y);
        // Sprinting past speed drains charge, one a tick.
        player.setVelocityX(player.speed + 3);
        player.update();
        // One tick at speed + 3 takes the charge to 99.
        assertEquals(99, player.getCharge());
        // A throw carries the player forward, then a stun, then running again.
        player.setStep(12, 0);
        player.changeState(8);
        int x = player.x;
        for (int i = 0; i < 22; i++)
            player.update();
        assertEquals(11, player.getState());
        assertTrue(player.x >= x + 21 * 12);
        for (int i = 0; i < 25; i++)
            player.update();
        assertEquals(3, player.getState());
        // Nothing moves outside play.
        world.state = 9;
        x = player.x;
        player.update();
        assertEquals(x, player.x);
    }

    @Test
    public void runnerTakesItsLaneLaunchesCoolsDownAndHeadsHome() {
        Options world = world();
        Monster player = new Monster(0, new SpriteSheet("player1.lmb"), 80, 128, world, true, false);
        world.player = player;
        Runner bull = new Runner(new SpriteSheet("bulls.lmb"), -32, 128, 0, world);
        assertEquals(0, bull.getState());
        // Starting off screen at x -32, the bull needs at most 200 updates to take its lane and
        // reach state 3 at y 64.
        for (int i = 0; i < 200 && bull.getState() != 3; i++)
            bull.update();
        assertEquals(3, bull.getState());
        assertEquals(64, bull.y);
        // A launch at a target: the cooldown climbs, the launch ends in state 3, and it drains.
        bull.aimAt(player);
        assertEquals(2, bull.getState());
        // aimAt switches to state 2, and the first update of the launch sets the cooldown to 10.
        bull.update();
        assertEquals(10, bull.getCooldown());
        for (int i = 0; i < 40 && bull.getState() == 2; i++)
            bull.update();
        assertEquals(3, bull.getState());
        int cooldown = bull.getCooldown();
        // Back in state 3, each update takes one off the cooldown.
        bull.update();
        assertEquals(cooldown - 1, bull.getCooldown());
        // distance is the rounded-down length between the startX and top2 points of the two, as
        // Geometry.sqrt gives it.
        assertEquals(Geometry.sqrt((player.startX - bull.startX) * (player.startX - bull.startX)
            + (player.top2 - bull.top2) * (player.top2 - bull.top2)), Collision.distance(bull, player));
        // Past tile 220 it steers home, and past the goal door it stays there.
        bull.x = 220 * 16 + 1;
        bull.update();
        assertEquals(6, bull.getState());
        // At speed 3, (88, 80) from home heads off at (2, 2).
        bull.x = 3800;
        bull.y = 64;
        bull.setPosition(3800, 64);
        bull.update();
        assertEquals(2, bull.getVelocityX());
        assertEquals(2, bull.velocityY);
        // Within 400 updates the bull leaves state 6 for 7, ending beyond goalMarker.left + 2 *
        // goalMarker.width2.
        for (int i = 0; i < 400 && bull.getState() == 6; i++)
            bull.update();
        assertEquals(7, bull.getState());
        assertTrue(bull.x > world.goalMarker.left + 2 * world.goalMarker.width2);
        // reset returns the bull to state 0 at its start x of -32.
        bull.reset();
        assertEquals(0, bull.getState());
        assertEquals(-32, bull.x);
        // A wide short box across a narrow tall one collides.
        bull.setPosition(100, 100);
        player.setPosition(100, 101);
        assertTrue(bull.collidesWith(player));
    }

    /**
     * Fills a frame-sized image with the background colour and then draws the frame at (0, 0) with
     * anchor 20, which is TOP | LEFT in lcdui. Alpha is masked off, so see-through pixels read as
     * the background colour.
     */
    private static int[] drawn(SpriteSheet sheet, int frame, int background) {
        Image image = Image.createImage(sheet.getFrameWidth(frame), sheet.getFrameHeight(frame));
        Graphics g = image.getGraphics();
        g.setColor(background);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        sheet.draw(g, frame, 0, 0, 20, 0);
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; i++)
            pixels[i] &= 0xffffff;
        return pixels;
    }

    private static SpriteSheet sheet(int[] bytes) {
        // Values above 127 wrap to negative bytes, which a stream reads back as the same unsigned
        // values.
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            data[i] = (byte) bytes[i];
        return new SpriteSheet(new DataInputStream(new ByteArrayInputStream(data)));
    }

    @Test
    public void spriteSheetReadsEveryFormat() throws Exception {
        // Palette bytes are 3 bits red, 3 green, 2 blue: 0xe0 red, 0x1c green, 0x03 blue, and
        // 0xc0 is see-through.
        SpriteSheet plain = sheet(new int[] {1, 0, 2, 0, 2, 0, 1, 0, 1, 0, 1, 0xe0, 0x03, 0xc0});
        assertEquals(2, plain.getFrameCount());
        // Frame 0 draws red then blue, and frame 1 is wholly see-through, so it shows the
        // background 0x123456.
        assertArrayEquals(new int[] {0xff0000, 0x0000ff}, drawn(plain, 0, 0));
        assertArrayEquals(new int[] {0x123456}, drawn(plain, 1, 0x123456));
        // Format 2: slots 0xa green and 0xb red, a 3x1 frame packed two pixels a byte.
        int[] sixteen = new int[25];
        sixteen[0] = 2;
        sixteen[2] = 1;
        sixteen[3 + 0xa] = 0x1c;
        sixteen[3 + 0xb] = 0xe0;
        sixteen[20] = 3;
        sixteen[22] = 1;
        sixteen[23] = 0xab;
        sixteen[24] = 0xa0;
        assertArrayEquals(new int[] {0x00ff00, 0xff0000, 0x00ff00}, drawn(sheet(sixteen), 0, 0));
        SpriteSheet four = sheet(new int[] {3, 0, 1, 0x00, 0xe0, 0x1c, 0x03, 0, 4, 0, 1, 0x1b});
        // The first pixel comes out black on a grey background, so that slot is drawn opaque.
        assertArrayEquals(new int[] {0, 0xff0000, 0x00ff00, 0x0000ff}, drawn(four, 0, 0x777777));
        // Format 4 keeps PNG frames; any other name is one PNG frame.
        InputStream in = RulesTest.class.getResourceAsStream("/cover.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;)
            png.write(b);
        // The format 4 header is followed by the PNG length in two bytes, high byte first, and
        // then the PNG bytes.
        int[] encoded = new int[5 + png.size()];
        encoded[0] = 4;
        encoded[2] = 1;
        encoded[3] = png.size() >> 8;
        encoded[4] = png.size() & 0xff;
        for (int i = 0; i < png.size(); i++)
            encoded[5 + i] = png.toByteArray()[i] & 0xff;
        SpriteSheet framed = sheet(encoded);
        SpriteSheet cover = new SpriteSheet("cover.png");
        assertEquals(cover.getFrameWidth(0), framed.getFrameWidth(0));
        assertEquals(cover.getFrameHeight(0), framed.getFrameHeight(0));
        // Both routes must give the same size and the same pixels.
        assertArrayEquals(drawn(cover, 0, 0), drawn(framed, 0, 0));
        try {
            new SpriteSheet("missing.lmb");
            fail();
        } catch (Exception e) {
            // The failure message names the resource that could not be read.
            assertEquals("Error loading: missing.lmb", e.getMessage());
        }
    }

    @Test
    public void textReadsTheTableSplitsAndBreaksLines() {
        String[][] table = Text.load("t.stg");
        // Text.load keeps the last table by name, so later calls for "t.stg" return the same rows
        // without reading again.
        assertEquals(22, table.length);
        assertEquals(6, Text.split(table[11][0], '$').length);
        assertEquals(15, table[4].length);
        assertEquals(2, Resources.stringsAt(21).length);
        // The trailing space survives, since rows are split but not trimmed.
        assertEquals("Score ", Resources.getString(19));
        // Empty parts between separators and after the last one are kept.
        assertArrayEquals(new String[] {"a", "", "b", ""}, Text.split("a$$b$", '$'));
        // "~" breaks lines, and VCENTER centres the block of lines on y.
        Image image = Image.createImage(100, 100);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 100);
        Text.selectFont("info");
        // With "info" selected, line is that font's height.
        int line = Text.stringHeight("I");
        // Two lines with VCENTER move y up by 2 * line / 2 = line. Since VCENTER is outside the
        // vertical mask, both lines are drawn TOP-anchored at 50 - line and 50.
        Text.drawString(g, 50, 50, Graphics.HCENTER | Graphics.VCENTER, "I~I");
        // A LEFT anchor alone is drawn TOP, so this text occupies rows 0 to line, which the blank
        // check below skips.
        Text.drawString(g, 0, 0, Graphics.LEFT, "I");
        int[] rows = new int[100];
        int[] pixels = new int[100 * 100];
        image.getRGB(pixels, 0, 100, 0, 0, 100, 100);
        for (int i = 0; i < pixels.length; i++)
            if ((pixels[i] & 0xffffff) != 0)
                rows[i / 100]++;
        int inked = 0;
        for (int y = 50 - line; y < 50; y++)
            inked += rows[y];
        assertTrue(inked > 0);
        inked = 0;
        for (int y = 50; y < 50 + line; y++)
            inked += rows[y];
        assertTrue(inked > 0);
        inked = 0;
        // The rows between the corner text and the centred block, and all rows below the block,
        // must stay black.
        for (int y = line; y < 50 - line; y++)
            inked += rows[y];
        for (int y = 50 + line; y < 100; y++)
            inked += rows[y];
        assertEquals(0, inked);
    }
}
