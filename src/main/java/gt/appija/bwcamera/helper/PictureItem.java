package gt.appija.bwcamera.helper;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Class for contain image information and for processing.
 */
public class PictureItem {
    /**
     * Stays null unless a path that exists is passed to init or setFileName is called.
     */
    private File mFileName = null;
    private String mPath = "";
    private Bitmap mImage = null;
    private int mContrast = 0;
    private int mFilter = 0;
    /**
     * The "prev" fields hold the values from before the last setter call and are used only by
     * isChanged.
     */
    private int mPrevContast = 0;
    private int mPrevFilter = 0;

    /**
     * Empty constructor
     */
    public PictureItem() {
    }

    /**
     * Init pictureitem object with filter and contrast parameters
     *
     * @param filter         - Current filter
     * @param contrastIndex- Current contrast
     */
    public void init(int filter, int contrastIndex) {
        mFilter = filter;
        // Setting the prev value equal to the new one makes isChanged false right after init.
        mPrevFilter = filter;
        mContrast = contrastIndex;
        mPrevContast = contrastIndex;
    }

    /**
     * Init pictureitem object with filter and contrast parameters and image path
     *
     * @param filter         - Current filter
     * @param contrastIndex- Current contrast
     * @param imagePath     - File path for image
     */
    public void init(int filter, int contrastIndex, String imagePath) {
        // Resets the filter and contrast baseline even when the file is missing.
        this.init(filter, contrastIndex);
        File file = new File(imagePath);
        // A missing file leaves the previous file and path as they were, not cleared.
        if (file.exists()) {
            mFileName = file;
            mPath = file.getAbsolutePath();
        }
    }

    /**
     * Return asociated file name
     *
     * @return - file name object
     */
    public File getFileName() {
        return mFileName;
    }

    /**
     * Return path to file
     *
     * @return - path as string
     */
    public String getPath() {
        return mPath;
    }

    /**
     * Return assosiated image
     *
     * @return - image as bitmap
     */
    public Bitmap getImage() {
        return mImage;
    }

    /**
     * Return current contrast for image
     *
     * @return - current selected contrast index
     */
    public int getContrast() {
        return mContrast;
    }

    /**
     * Return current filter for image
     *
     * @return - current selected filter index
     */
    public int getFilter() {
        return mFilter;
    }

    /**
     * Set file name of associated image
     *
     * @param fileName - file name object
     */
    public void setFileName(File fileName) {
        mFileName = fileName;
    }

    /**
     * Set path of associated image
     *
     * @param path - path as string
     */
    public void setPath(String path) {
        mPath = path;
    }

    /**
     * Set image
     *
     * @param image - to set
     */
    public void setImage(Bitmap image) {
        mImage = image;
    }

    /**
     * Set new contrast for this image
     *
     * @param contrast - new contrast index for current image
     */
    public void setContrast(int contrast) {
        // The old value is kept before overwriting, so isChanged compares against only the last
        // step. Setting the same value twice in a row makes it false again.
        mPrevContast = mContrast;
        mContrast = contrast;
    }

    /**
     * Set new filter for this image
     *
     * @param filter - new filter index for current image
     */
    public void setFilter(int filter) {
        // Same as setContrast: only the most recent change is tracked.
        mPrevFilter = mFilter;
        mFilter = filter;
    }

    /**
     * Check if current image filter or contrast was changed
     *
     * @return - true if current image filter or contrast was changed
     */
    public boolean isChanged() {
        // True if either the filter or the contrast differs from its value before the last setter
        // call.
        return (mPrevFilter != mFilter) || (mPrevContast != mContrast);
    }
}
