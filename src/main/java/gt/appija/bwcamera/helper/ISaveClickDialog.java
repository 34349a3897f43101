/*
 * Callbacks for a three-way dialog: yes, save as, or cancel.
 */
package gt.appija.bwcamera.helper;

public interface ISaveClickDialog {
    public void onYesClick();
    public void onSaveAsClick();
    public void onCancelClick();
}
