/*
 * Starts the MIDlet the way the emulator does, headless and on the system class loader. It then
 * polls the display until the canvas shows and its sprite loading has reached the last id in
 * lookupTable, and checks that every id there is loaded.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The MIDlet started the way the emulator starts it.
 */
public class MainTest {

    @Test
    public void showsItsCanvasAndLoadsTheSprites() throws InterruptedException {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "unnamed.Main"});

        MainCanvas canvas = null;
        short[] ids = LookupTables.lookupTable;
        // Waits up to 600 times 100 ms. run acquires lookupTable in index order, so the last id
        // being loaded means every earlier one has been tried.
        for (int i = 0; i < 600 && (canvas == null || !canvas.sheet.isLoaded(ids[ids.length - 1])); i++) {
            Thread.sleep(100L);
            Object current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            if (current instanceof MainCanvas) {
                canvas = (MainCanvas) current;
            }
        }
        assertTrue(canvas != null);
        for (int i = 0; i < ids.length; i++) {
            assertTrue(canvas.sheet.isLoaded(ids[i]));
        }
    }

}
