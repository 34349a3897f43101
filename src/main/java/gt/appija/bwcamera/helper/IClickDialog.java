/*
 * Two callbacks, one for a dialog's yes choice and one for its no choice.
 */
package gt.appija.bwcamera.helper;

public interface IClickDialog {
    public void onYesClick();
    public void onNoClick();
}
