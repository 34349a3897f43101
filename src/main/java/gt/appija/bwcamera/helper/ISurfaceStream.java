/*
 * Receives a preview frame as an int array with its width and height.
 */
package gt.appija.bwcamera.helper;

public interface ISurfaceStream {
    public void onPreviewFrame(int[] data, int width, int height);
}
