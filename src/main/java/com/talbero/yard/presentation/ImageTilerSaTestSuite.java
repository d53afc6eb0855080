/*
 * Tests that the tiler pads image sizes up to powers of two between 2048 and 65536, building the
 * tiler from a test map image under testdata.
 */
package com.talbero.yard.presentation;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.presentation.util.map.ImageTiler;
import com.talbero.framework.test.BaseTestCase;

import java.io.IOException;
import java.io.InputStream;

public class ImageTilerSaTestSuite extends BaseTestCase {

    private static final int MIN_IMAGE_SIZE = 2048;
    private static final int MAX_IMAGE_SIZE = 65536;

    public ImageTilerSaTestSuite(String inS) {
        super(inS);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Tests that image sizes are padded up to the next power of two between the minimum and maximum image size.
     */
    public void testImagePadding() {
        String mapImageName = "csi_tangiers_200906_mod.png";
        // Sizes start at 1800 and step by 1000 while below 65536, giving 1800, 2800 and so on up
        // to 64800; 1800 must pad to 2048 and 2800 to 4096.
        int imageSize = 1800;
        int paddedImageSize = 0;
        InputStream mapImage = ArgoUtils.getFileInputStream("testdata/" + mapImageName);
        try {
            ImageTiler tiler = new ImageTiler(mapImage, mapImageName, ".", "testTiles");
            while (imageSize < MAX_IMAGE_SIZE) {
                paddedImageSize = tiler.addImagePadding(imageSize);
                // Each range includes its upper bound, so a size equal to a power of two is
                // expected to stay unchanged.
                if (imageSize <= MIN_IMAGE_SIZE) {
                    assertTrue(paddedImageSize == MIN_IMAGE_SIZE);
                } else if (imageSize > MIN_IMAGE_SIZE && imageSize <= 4096) {
                    assertTrue(paddedImageSize == 4096);
                } else if (imageSize > 4096 && imageSize <= 8192) {
                    assertTrue(paddedImageSize == 8192);
                } else if (imageSize > 8192 && imageSize <= 16384) {
                    assertTrue(paddedImageSize == 16384);
                } else if (imageSize > 16384 && imageSize <= 32768) {
                    assertTrue(paddedImageSize == 32768);
                } else if (imageSize > 32768 && imageSize <= MAX_IMAGE_SIZE) {
                    assertTrue(paddedImageSize == MAX_IMAGE_SIZE);
                }
                imageSize += 1000;
            }
        } catch (IOException e) {
            // An I/O error while reading the image fails the test with its message.
            fail(e.getMessage());
        }
    }

}
