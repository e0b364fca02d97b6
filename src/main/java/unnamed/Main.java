package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone launches: shows the canvas and pauses and resumes its sound.
 */
public final class Main extends MIDlet {

    private MainCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new MainCanvas();
            new Thread(canvas).start();
            Display.getDisplay(this).setCurrent(canvas);
        } else {
            canvas.audio.resume(1);
        }
    }

    protected void pauseApp() {
        canvas.audio.pause();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.running = false;
        canvas.audio.releaseAll();
    }

}
