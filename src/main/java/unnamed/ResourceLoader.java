package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Opens the assets named in AssetTable from the root of the JAR.
 */
public class ResourceLoader {

    /**
     * Returns null where the JAR holds no such file.
     */
    public InputStream openStream(int id) {
        return getClass().getResourceAsStream("/" + AssetTable.assetFiles[id]);
    }

    public static int getSize(int id) {
        return AssetTable.assetSizes[id];
    }

    public Image loadImage(int id) {
        InputStream stream = openStream(id);
        try {
            return Image.createImage(stream);
        } catch (Exception exception) {
            return null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException closeException) {
            }
        }
    }

    /**
     * Scales by 16.16 factors, where 65536 is 1.0, rounding the new size to the nearest pixel and
     * picking the nearest source pixel. Alpha is kept.
     */
    public Image loadScaledImage(int id, int scaleX, int scaleY) {
        Image source = loadImage(id);
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int scaledWidth = (width * scaleX + 32768) >> 16;
        int scaledHeight = (height * scaleY + 32768) >> 16;
        int[] pixels = new int[width * height];
        source.getRGB(pixels, 0, width, 0, 0, width, height);
        int[] scaled = new int[scaledWidth * scaledHeight];
        for (int y = 0; y < scaledHeight; y++) {
            for (int x = 0; x < scaledWidth; x++) {
                scaled[y * scaledWidth + x] = pixels[(y * height / scaledHeight) * width + x * width / scaledWidth];
            }
        }
        return Image.createRGBImage(scaled, scaledWidth, scaledHeight, true);
    }

}
