/*
 * Reads the shipped palette, regions and animations through the real loader and checks colours and
 * frame sizes against them. It also counts acquires and releases of one scaled image, and checks
 * ids outside lookupTable and a loader that finds no files. The emulator is started once,
 * headless, so Image can be used.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped data through ResourceLoader, and image acquire and release.
 */
public class SpriteSheetTest {

    @BeforeClass
    public static void startDevice() {
        org.microemu.app.Headless.main(new String[0]);
    }

    /**
     * Searches lookupTable in order for id and returns its index; it assumes id is in the table,
     * since the loop has no bound.
     */
    private static int position(int id) {
        int i = 0;
        while (LookupTables.lookupTable[i] != id) {
            i++;
        }
        return i;
    }

    @Test
    public void loadsTheShippedData() throws Exception {
        ResourceLoader loader = new ResourceLoader();
        SpriteSheet sheet = new SpriteSheet();
        assertTrue(sheet.loadPalette(loader));
        assertTrue(sheet.loadRegions(loader));
        assertTrue(sheet.loadAnimations(loader));

        InputStream palette = loader.openStream(2);
        int r = palette.read(), g = palette.read(), b = palette.read();
        // The palette's first three bytes are the red, green and blue of colour 0, expected back
        // as opaque ARGB.
        assertEquals(0xFF000000 | r << 16 | g << 8 | b, sheet.getArgbColor(0));

        // sequence 0 is one frame drawing the whole of lookupTable[0], object_country_tree_04
        assertEquals(1, sheet.getEntryLength(0));
        assertEquals(16, sheet.measureWidth(0, 0));
        assertEquals(38, sheet.measureHeight(0, 0));
        // The sequence at 235's position draws that image, so it measures the same 3x8 as the
        // scaled image below.
        int last = position(235);
        assertEquals(3, sheet.measureWidth(last, 0));
        assertEquals(8, sheet.measureHeight(last, 0));
        assertEquals(0, sheet.getEntryLength(214));

        // Asset 1 has no file in the JAR, so the stream is null.
        assertNull(loader.openStream(1));
    }

    @Test
    public void countsAcquiresAndScalesFromTheBase() {
        final Image[] scaled = new Image[1];
        ResourceLoader loader = new ResourceLoader() {
            public Image loadScaledImage(int id, int scaleX, int scaleY) {
                return scaled[0] = super.loadScaledImage(id, scaleX, scaleY);
            }
        };
        SpriteSheet sheet = new SpriteSheet();

        // object_country_tree_08 is tree_01 (25x61) at one eighth
        assertTrue(sheet.acquireImage(loader, 235));
        // One eighth is 8192, so width (25 * 8192 + 32768) >> 16 = 3 and height (61 * 8192 +
        // 32768) >> 16 = 8.
        assertEquals(3, scaled[0].getWidth());
        assertEquals(8, scaled[0].getHeight());
        assertTrue(sheet.acquireImage(loader, 235));
        // Two acquires need two releases before the image unloads; a further release still returns
        // true.
        assertTrue(sheet.releaseImage(loader, 235));
        assertTrue(sheet.isLoaded(235));
        assertTrue(sheet.releaseImage(loader, 235));
        assertFalse(sheet.isLoaded(235));
        assertTrue(sheet.releaseImage(loader, 235));
        assertFalse(sheet.isLoaded(235));

        // ids outside lookupTable
        assertFalse(sheet.acquireImage(loader, 44));
        assertFalse(sheet.releaseImage(loader, 44));
        assertFalse(sheet.isLoaded(44));

        // a load that fails leaves the entry unheld
        ResourceLoader empty = new ResourceLoader() {
            public InputStream openStream(int id) {
                return null;
            }
        };
        // The failed load of 49 leaves it unheld, and 56 fails the same way.
        assertFalse(sheet.acquireImage(empty, 49));
        assertFalse(sheet.isLoaded(49));
        assertFalse(sheet.acquireImage(empty, 56));
    }

}
