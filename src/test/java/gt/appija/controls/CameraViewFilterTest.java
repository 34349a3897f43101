/*
 * Robolectric tests of the colour filters in CameraView, run on bitmaps built in memory. One test
 * applies each of the five view modes at three contrast settings to a gradient photo that has been
 * through JPEG. It then checks that filterdetect names the same mode after a second JPEG pass. The
 * other two tests check exact pixel values on tiny mutable bitmaps: one for sepia, one for
 * black-and-white contrast.
 */
package gt.appija.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gt.appija.bwcamera.helper.H;

import java.io.ByteArrayOutputStream;

/**
 * The filters that the preview and the editor share.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraViewFilterTest {

    /** A colour photo as the editor gets one from a file: decoded, so immutable. */
    private static Bitmap photo() {
        // Every channel stays in range: red runs 0 to 238, green 250 down to 72, and blue is taken
        // modulo 256.
        Bitmap bmp = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++)
            for (int y = 0; y < 90; y++)
                bmp.setPixel(x, y, Color.rgb(2 * x, 250 - 2 * y, (x * y) % 256));
        return jpegRoundTrip(bmp);
    }

    /**
     * JPEG at quality 90 is lossy, so pixels come back slightly shifted from what was drawn.
     */
    private static Bitmap jpegRoundTrip(Bitmap bmp) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size(), options);
    }

    @Test
    public void eachFilterIsDetectedAfterAJpegRoundTrip() {
        // Values 0 to 4 are taken as the view modes, and any value that matches none of the four
        // cases runs the blueish filter.
        for (int mode = 0; mode <= 4; mode++) {
            for (int progress : new int[]{20, 50, 90}) {
                // A new photo is built on every pass because the filters change the bitmap they
                // are given.
                Bitmap bmp = photo();
                double contrast = CameraView.getNativeContrast(progress);
                switch (mode) {
                    case H.VIEW_MODE.BLACK_WITE: CameraView.toBalckWite(bmp, contrast); break;
                    case H.VIEW_MODE.SEPIA: CameraView.toSepia(bmp, contrast); break;
                    case H.VIEW_MODE.REDDISH: CameraView.toReddish(bmp, contrast); break;
                    case H.VIEW_MODE.GREENISH: CameraView.toGreenish(bmp, contrast); break;
                    default: CameraView.toBlueish(bmp, contrast); break;
                }
                // Detection runs on a JPEG copy of the filtered image, so it has to cope with
                // compression noise.
                assertEquals("mode " + mode + " at " + progress, mode, CameraView.filterdetect(jpegRoundTrip(bmp)));
            }
        }
    }

    @Test
    public void sepiaLaysAQuarterOfItsColourOverTheGrey() {
        Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(100, 100, 100));

        CameraView.toSepia(bmp, 1);

        // Grey 100 at contrast 1 gives red 75 + 28 = 103 and green 75 + round(16.5) = 92. Blue
        // uses integer division, so it is 75 + 5 = 80.
        int expected = Color.rgb(Math.round(75 + 112 / 4f), Math.round(75 + 66 / 4f), 75 + 20 / 4);
        assertEquals(expected, bmp.getPixel(0, 0));
    }

    @Test
    public void contrastFiftyKeepsTheGreyAndMoreSpreadsIt() {
        int[] greys = {30, 100, 128, 160, 220};
        Bitmap bmp = Bitmap.createBitmap(greys.length, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < greys.length; i++)
            bmp.setPixel(i, 0, Color.rgb(greys[i], greys[i], greys[i]));
        Bitmap spread = bmp.copy(Bitmap.Config.ARGB_8888, true);

        CameraView.toBalckWite(bmp, CameraView.getNativeContrast(50));
        // Progress 70 should push each grey further from 128 than progress 50 does.
        CameraView.toBalckWite(spread, CameraView.getNativeContrast(70));

        for (int i = 0; i < greys.length; i++) {
            assertEquals(Color.rgb(greys[i], greys[i], greys[i]), bmp.getPixel(i, 0));
            int distance = Math.abs(Color.red(spread.getPixel(i, 0)) - 128);
            // Only 128 stays where it is, and every other grey must end up further from it than it
            // started.
            assertTrue(greys[i] == 128 ? distance == 0 : distance > Math.abs(greys[i] - 128));
        }
        // At progress 70, grey 30 is pushed down until it clamps at 0.
        assertEquals(0, Color.red(spread.getPixel(0, 0)));
    }
}
