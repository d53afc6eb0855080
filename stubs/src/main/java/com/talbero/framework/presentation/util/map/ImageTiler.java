/* Stand-in for the platform's com.talbero.framework.presentation.util.map.ImageTiler, which is not in this tree. */
package com.talbero.framework.presentation.util.map;

import com.talbero.framework.portal.UserContext;
import org.apache.log4j.Logger;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Observable;

/**
 * Cuts a map image into square PNG tiles for an XYZ map layer. The image is padded (transparent, at the right and
 * bottom) to a square whose side is a power of two between 2048 and 65536 pixels; zoom level z shows that square
 * scaled to 256 * 2^z pixels, cut into 2^z by 2^z tiles of 256 pixels, the last level at full size. Tiles go to
 * {@code <imagesPath>/<directoryName>/<name>_<z>_<y>_<x>.png} (name: the source name without its extension),
 * with {@code TileSetMetadata.xml} beside them. Observers are told the number of tiles written so far.
 */
public class ImageTiler extends Observable {

    public static final int TILE_SIZE = 256;
    private static final int MIN_IMAGE_SIZE = 2048;
    private static final int MAX_IMAGE_SIZE = 65536;
    private static final Logger LOGGER = Logger.getLogger(ImageTiler.class);

    private final BufferedImage _image;
    private final String _sourceFilename;
    private final File _directory;
    private volatile boolean _interrupted;

    /**
     * @param inImage the image (any format ImageIO reads)
     * @param inSourceName the name of the image; ".png" is added when it has no image extension
     * @param inImagesPath the folder holding the tile folders
     * @param inDirectoryName the tile set's folder under inImagesPath
     */
    public ImageTiler(InputStream inImage, String inSourceName, String inImagesPath, String inDirectoryName) throws IOException {
        if (inImage == null) {
            throw new IOException("no image to tile for " + inSourceName);
        }
        _image = ImageIO.read(inImage);
        if (_image == null) {
            throw new IOException("not a readable image: " + inSourceName);
        }
        String lower = inSourceName.toLowerCase();
        _sourceFilename = lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")
                ? inSourceName : inSourceName + ".png";
        _directory = new File(inImagesPath, inDirectoryName);
    }

    /** The side of the padded image for an image side of inImageSize: the next power of two within 2048..65536. */
    public int addImagePadding(int inImageSize) {
        int size = MIN_IMAGE_SIZE;
        while (size < inImageSize && size < MAX_IMAGE_SIZE) {
            size *= 2;
        }
        return size;
    }

    public void setInterrupted(boolean inInterrupted) {
        _interrupted = inInterrupted;
    }

    public boolean isInterrupted() {
        return _interrupted;
    }

    /** Writes the tiles and the metadata (with inGenerationTime); stops with InterruptedException when interrupted. */
    public TileSetMetadata generateTiles(Date inGenerationTime, UserContext inUserContext) throws IOException, InterruptedException {
        if (!_directory.isDirectory() && !_directory.mkdirs()) {
            throw new IOException("cannot create " + _directory);
        }
        int side = addImagePadding(Math.max(_image.getWidth(), _image.getHeight()));
        int zoomLevels = Integer.numberOfTrailingZeros(side / TILE_SIZE) + 1;
        String baseName = _sourceFilename.substring(0, _sourceFilename.lastIndexOf('.'));
        LOGGER.info("tiling " + _sourceFilename + " (" + _image.getWidth() + "x" + _image.getHeight() + ", padded to "
                + side + ") into " + zoomLevels + " zoom levels in " + _directory
                + (inUserContext == null ? "" : " for " + inUserContext));
        int written = 0;
        for (int z = 0; z < zoomLevels; z++) {
            int tilesPerSide = 1 << z;
            double scale = (double) (TILE_SIZE * tilesPerSide) / side;
            for (int y = 0; y < tilesPerSide; y++) {
                for (int x = 0; x < tilesPerSide; x++) {
                    if (_interrupted || Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException("tiling of " + _sourceFilename + " interrupted");
                    }
                    BufferedImage tile = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g = tile.createGraphics();
                    try {
                        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                        g.setBackground(new Color(0, 0, 0, 0));
                        g.clearRect(0, 0, TILE_SIZE, TILE_SIZE);
                        g.translate(-x * TILE_SIZE, -y * TILE_SIZE);
                        g.scale(scale, scale);
                        g.drawImage(_image, 0, 0, null);
                    } finally {
                        g.dispose();
                    }
                    ImageIO.write(tile, "png", new File(_directory, baseName + "_" + z + "_" + y + "_" + x + ".png"));
                    written++;
                    setChanged();
                    notifyObservers(written);
                }
            }
        }
        TileSetMetadata metadata = new TileSetMetadata(_sourceFilename, inGenerationTime, TILE_SIZE, zoomLevels,
                new Dimension(_image.getWidth(), _image.getHeight()), new Dimension(side, side));
        metadata.writeTo(_directory);
        return metadata;
    }
}
