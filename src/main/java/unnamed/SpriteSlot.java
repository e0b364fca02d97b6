package unnamed;

/**
 * One sequence of a SpriteSheet playing, a frame at a time.
 */
public final class SpriteSlot {

    private final SpriteSheet sheet;
    private boolean loop;
    private boolean hold;

    public boolean active = false;
    public boolean finished = false;
    /**
     * -1 while the slot holds no sequence.
     */
    public int id = -1;
    public int frame = 0;

    public SpriteSlot(SpriteSheet sheet) {
        this.sheet = sheet;
    }

    public void start(int id, boolean loop, boolean hold) {
        this.id = id;
        this.loop = loop;
        this.hold = hold;
        frame = 0;
        active = true;
    }

    /**
     * Past the end a looping slot wraps round; any other stops on its last frame and, unless held,
     * lets go of its id.
     */
    public void update(int step) {
        if (!active) {
            return;
        }
        int length = sheet.getEntryLength(id);
        frame += step;
        if (frame < length) {
            return;
        }
        if (loop && length > 0) {
            frame %= length;
            return;
        }
        frame = length > 0 ? length - 1 : 0;
        active = false;
        finished = true;
        if (!hold) {
            id = -1;
        }
    }

}
