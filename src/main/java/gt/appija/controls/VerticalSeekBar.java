package gt.appija.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A {@link SeekBar} drawn and dragged vertically: the minimum is at the bottom, the maximum at
 * the top. The listener hears each change as from a plain SeekBar.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The horizontal bar underneath is laid out along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The bar measures as horizontal with the specs crossed, then reports the turned size.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// A quarter turn back plus a shift by the height puts the horizontal drawing inside the
		// view, with the minimum at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// The rotated bar's left padding lies at the bottom, its right padding at the top.
				int track = getHeight() - getPaddingLeft() - getPaddingRight();
				// Height 300, paddings 10 and 10: track 280, and a touch at y 150 is 140 from the
				// bottom, giving progress 50 of 100. setProgress clamps touches outside the track.
				float fromBottom = getHeight() - getPaddingLeft() - event.getY();
				setProgress(Math.round(getMax() * fromBottom / track));
				// Moves the thumb to the new progress.
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
		}
		return true;
	}
}
