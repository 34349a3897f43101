package gt.appija.bwcamera.helper;

import android.view.MotionEvent;

/**
 * Wraps a {@link MotionEvent} so the touch code reads one pointer or several the same way.
 */
public class WrapMotionEvent {

    protected MotionEvent event;

    protected WrapMotionEvent(MotionEvent event) {
        this.event = event;
    }

    public static WrapMotionEvent wrap(MotionEvent event) {
        return new WrapMotionEvent(event);
    }

    /**
     * Returns the raw action with its pointer index bits, so compare masked values against
     * ACTION_POINTER_DOWN and the like.
     */
    public int getAction() {
        return event.getAction();
    }

    public float getX() {
        return event.getX();
    }

    public float getY() {
        return event.getY();
    }

    /**
     * pointerIndex must be below the event's pointer count.
     */
    public float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
