package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Loads the sprites and sounds, then animates one sequence at a time: LEFT and RIGHT step through
 * the sequences, FIRE plays the next sound.
 */
public final class MainCanvas extends Canvas implements Runnable {

    // two entries per sequence in SpriteSheet's table of 528
    private static final int SEQUENCE_COUNT = 264;

    private final ResourceLoader loader = new ResourceLoader();
    final SpriteSheet sheet = new SpriteSheet();
    final AudioPlayer audio = new AudioPlayer(loader);
    volatile boolean running = true;
    private int sequence = 0;
    private int sound = -1;

    public void run() {
        sheet.loadPalette(loader);
        sheet.loadRegions(loader);
        sheet.loadAnimations(loader);
        for (int i = 0; i < LookupTables.lookupTable.length; i++) {
            sheet.acquireImage(loader, LookupTables.lookupTable[i]);
        }
        // a failed prepare leaves that sound silent
        for (int i = 0; i < SoundTable.assetIds.length; i++) {
            audio.prepare(i, 1, 100);
        }
        audio.setEnabled(true);
        sheet.claimSlot(sequence, true, false);
        while (running) {
            sheet.updateSlots(1);
            repaint();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException exception) {
            }
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        sheet.drawSlot(g, sequence, getWidth() / 2, getHeight() / 2);
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == LEFT || action == RIGHT) {
            sequence = (sequence + (action == RIGHT ? 1 : SEQUENCE_COUNT - 1)) % SEQUENCE_COUNT;
            sheet.claimSlot(sequence, true, false);
        } else if (action == FIRE) {
            sound = (sound + 1) % SoundTable.assetIds.length;
            audio.play(sound);
        }
    }

}
