package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Frames drawn, measured and animated from tables that this test writes.
 */
public class DrawingTest {

    private static final int WHITE = 0xFFFFFF, GREEN = 0x00FF00, BLUE = 0x0000FF, RED = 0xFF0000;

    private static short[] sequences = new short[528];
    private static short[] frames = new short[2852];
    private static byte[] commands = new byte[1943];
    private static short[] params = new short[5179];
    private static int frameCount, commandCount, paramCount;

    private static byte[] animdata, regions;
    private static final byte[] palette = {0, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, (byte) 255, 0, 0};

    private SpriteSheet sheet;
    private Image image;
    private Graphics g;

    /**
     * Appends a frame of count commands to sequence id.
     */
    private static void frame(int id, int count, int[] ops, int[] args) {
        if (sequences[2 * id + 1]++ == 0) {
            sequences[2 * id] = (short) frameCount;
        }
        int f = 4 * frameCount++;
        frames[f] = (short) count;
        frames[f + 2] = (short) commandCount;
        frames[f + 3] = (short) paramCount;
        for (int op : ops) {
            commands[commandCount++] = (byte) op;
        }
        for (int arg : args) {
            params[paramCount++] = (short) arg;
        }
    }

    @BeforeClass
    public static void writeTables() throws IOException {
        org.microemu.app.Headless.main(new String[0]);
        // 0: region, mirrored region, marker, colour 1, op 2, fill, rect, filled arc, arc, line,
        // op 9, clip and a fill inside it
        frame(0, 13, new int[] {0, 11, 7, 10, 1, 2, 4, 3, 6, 5, 8, 9, 0, 0, 1, 4}, new int[] {
            0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 40, 40, 0, 10, 4, 4, 10, 10, 5, 5, 20, 10, 6, 6,
            30, 10, 7, 7, 0, 20, 9, 20, 0, 0, -1, 0, 30, 2, 5, 0, 30, 10, 5});
        // 1: region, line, two markers and a colour, for the bounds
        frame(1, 5, new int[] {0, 8, 7, 7, 10, 2}, new int[] {0, -3, 2, 5, 7, 1, -4, 6, 9, 8, -1});
        // 2: colour 1, a region, a fill and a line, for drawShapes
        frame(2, 4, new int[] {10, 1, 0, 4, 8}, new int[] {0, 0, 0, 2, 2, 4, 4, 1, 6, 5, 6});
        // 3 and 4: a 2x2 fill in colour k + 1 on frame k; 5 is empty
        for (int k = 0; k < 5; k++) {
            frame(k < 3 ? 3 : 4, 2, new int[] {10, k % 3 + 1, 4}, new int[] {0, 0, 2, 2});
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (short value : sequences) {
            out.writeShort(value);
        }
        for (short value : frames) {
            out.writeShort(value);
        }
        out.write(commands);
        for (short value : params) {
            out.writeShort(value);
        }
        animdata = bytes.toByteArray();

        // region 0 is the whole 4x2 image acquired as id 45, lookupTable[3]
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        out.writeByte(3);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(4);
        out.writeShort(2);
        out.write(new byte[325 * 9]);
        regions = bytes.toByteArray();
    }

    @Before
    public void loadSheet() {
        ResourceLoader loader = new ResourceLoader() {
            public InputStream openStream(int id) {
                return new ByteArrayInputStream(id == 0 ? animdata : id == 2 ? palette : regions);
            }

            // left half red, right half blue
            public Image loadImage(int id) {
                int r = 0xFFFF0000, b = 0xFF0000FF;
                return Image.createRGBImage(new int[] {r, r, b, b, r, r, b, b}, 4, 2, false);
            }
        };
        sheet = new SpriteSheet();
        assertTrue(sheet.loadPalette(loader));
        assertTrue(sheet.loadRegions(loader));
        assertTrue(sheet.loadAnimations(loader));
        assertTrue(sheet.acquireImage(loader, 45));
        image = Image.createImage(40, 40);
        g = image.getGraphics();
    }

    private int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void drawsEachCommandOffsetByThePosition() {
        sheet.drawSequence(g, 0, 0, 2, 1);

        assertEquals(RED, pixel(2, 1));
        assertEquals(BLUE, pixel(5, 1));
        assertEquals(BLUE, pixel(12, 1));
        assertEquals(RED, pixel(15, 1));
        assertEquals(GREEN, pixel(3, 12));
        assertEquals(GREEN, pixel(12, 11));
        assertEquals(WHITE, pixel(14, 13));
        assertEquals(GREEN, pixel(16, 15));
        assertEquals(WHITE, pixel(17, 16));
        assertEquals(GREEN, pixel(25, 14));
        assertEquals(GREEN, pixel(32, 14));
        assertEquals(WHITE, pixel(35, 14));
        assertEquals(GREEN, pixel(6, 21));
        assertEquals(GREEN, pixel(3, 32));
        assertEquals(WHITE, pixel(6, 32));
        assertEquals(40, g.getClipWidth());

        sheet.drawSequence(g, -1, 0, 0, 0);
    }

    @Test
    public void measuresFramesAndFindsMarkers() {
        assertEquals(11, sheet.measureWidth(1, 0));
        assertEquals(13, sheet.measureHeight(1, 0));
        assertEquals(6, sheet.getMarkerX(1, 0, 0));
        assertEquals(-1, sheet.getMarkerY(1, 0, 1));
        assertEquals(0, sheet.getMarkerX(1, 0, 2));
    }

    @Test
    public void drawsShapesScaledAndFlipped() {
        // at half scale the fill is 2x2 at 1, 1 and the line runs from 1, 3 to 3, 3; flipped in x
        // about 20, 20
        sheet.drawShapes(g, 2, 0, 20, 20, 32768, 32768, true, false);

        assertEquals(GREEN, pixel(17, 21));
        assertEquals(GREEN, pixel(18, 22));
        assertEquals(WHITE, pixel(21, 21));
        assertEquals(GREEN, pixel(18, 23));
        assertEquals(WHITE, pixel(22, 23));
        assertEquals(WHITE, pixel(20, 20));
    }

    @Test
    public void playsSlotsThroughTheirFrames() {
        assertTrue(sheet.claimSlot(3, true, false));
        assertTrue(sheet.drawSlot(g, 3, 0, 0));
        assertEquals(GREEN, pixel(0, 0));
        sheet.updateSlots(1);
        sheet.drawSlot(g, 3, 0, 0);
        assertEquals(BLUE, pixel(0, 0));
        // a claim of a playing sequence does not restart it; three frames on it has wrapped round
        assertTrue(sheet.claimSlot(3, true, false));
        sheet.updateSlots(3);
        sheet.drawSlot(g, 3, 0, 0);
        assertEquals(BLUE, pixel(0, 0));

        // once past its end a slot lets go of its sequence, unless held on its last frame
        assertTrue(sheet.claimSlot(4, false, false));
        sheet.updateSlots(2);
        assertFalse(sheet.drawSlot(g, 4, 0, 0));
        assertTrue(sheet.claimSlot(4, false, true));
        sheet.updateSlots(5);
        assertTrue(sheet.drawSlot(g, 4, 0, 0));
        assertEquals(BLUE, pixel(0, 0));

        assertTrue(sheet.claimSlot(5, true, false));
        sheet.updateSlots(1);
        assertFalse(sheet.drawSlot(g, 5, 0, 0));
    }

}
