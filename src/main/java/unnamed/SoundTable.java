package unnamed;

/**
 * One entry per sound, in AssetTable order: the asset id and its index into AudioPlayer's mime
 * types (0 for .amr, 3 for .mid).
 */
public interface SoundTable {

    short[] assetIds = {30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44};

    short[] mimeTypeIndices = {0, 3, 0, 0, 0, 0, 0, 3, 3, 0, 0, 3, 0, 3, 0};

}
