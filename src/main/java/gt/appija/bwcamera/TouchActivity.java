/*
 * Shows a list of pictures one at a time in a three-view ViewFlipper, where the user can pan and
 * pinch-zoom the shown picture and fling between pictures. Subclasses call fillFlipper first to
 * hand over the list and show the picture at the session's saved index. Swipes, adds, saves and
 * removals then load the new picture into the next of the three ImageViews in rotation, fit it
 * with resetImage and flip to it. Touches go first to a GestureDetector for flings and double
 * taps, and only events it does not consume reach onImageTouch, which edits the shared mMatrix.
 * The abstract hooks let subclasses react to each loaded bitmap, to the first drawn photo, to
 * screen touches and to a swipe refused because the current item is changed.
 */
package gt.appija.bwcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import gt.appija.bwcamera.helper.H;
import gt.appija.bwcamera.helper.PictureItem;
import gt.appija.bwcamera.helper.Session;
import gt.appija.bwcamera.helper.WrapMotionEvent;

import java.io.File;
import java.util.ArrayList;

import junit.framework.Assert;

public abstract class TouchActivity extends BaseActivity 
{
	/**
	 * Fling thresholds used by onFling. A fling counts only if its horizontal travel exceeds 120
	 * px, its vertical drift stays within 250 px and its horizontal speed exceeds 200 px per
	 * second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	/**
	 * Direction codes passed to swipe and onStopSwipe: NEXT moves the index forward and PREV moves
	 * it back.
	 */
	protected static final int PREV = 2;
	protected static final int NEXT = 1;
	
	// The 3 States (Events) which the user is trying to perform
	private static final int NONE = 0;
	/**
	 * DRAG is set on the first finger down. ZOOM is set only when a second finger lands more than
	 * 10 px from the first. Lifting any finger returns to NONE.
	 */
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
	/**
	 * Static; fillFlipper reuses it while mCurrDrawable is still set. A swipe and the editor's
	 * close (clearSwipe) drop it.
	 */
	private static Bitmap mCurrBitmap;
	private static Drawable mCurrDrawable;
	
	private GestureDetector mGestureDetector;
	/**
	 * Picture list handed over by fillFlipper and kept by reference, so index moves, adds and
	 * removals act on the caller's list.
	 */
	private ArrayList<PictureItem> mPictures;
	private ViewFlipper mViewFlipper;
	View.OnTouchListener mGestureListener;
	/**
	 * Matrix of the shown ImageView. resetImage replaces it with a fitted matrix, and touch
	 * handling edits it and then pushes it to the view.
	 */
	protected Matrix mMatrix = new Matrix();
	/**
	 * Copy of mMatrix taken at each finger down, so every move is computed from the gesture's
	 * start instead of adding up small steps.
	 */
	private Matrix mSavedMatrix = new Matrix();
	private Animation mSlideLeftIn;
	private Animation mSlideLeftOut;
	private Animation mSlideRightIn;
	private Animation mSlideRightOut;
	
	// Touch points used for dragging, zooming and rotation tracking
	private PointF start = new PointF();
	private PointF refLineStart = null;
	private PointF refLineEnd = null;
	/**
	 * Finger positions from the previous ZOOM move, used to add up the rotation between moves.
	 */
	private PointF prevLineStart = null;
	private PointF prevLineEnd = null;
	private PointF newStart = new PointF();
	private PointF newEnd = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing when ZOOM began. During a move the scale is the current spacing divided by
	 * this, e.g. 200 px grown to 300 px gives 1.5.
	 */
	private float oldDist = 1f;
	private int mode = NONE;
	private float mRotateAngle = 0f;
	
	/**
	 * Which of the three ImageViews shows the current picture (0 zero, 1 one, 2 two). The same
	 * value is the child index given to setDisplayedChild.
	 */
	private int mCurrentView = 0;
	/**
	 * Position of the shown picture in mPictures. It is saved to the session on pause and read
	 * back on create and resume.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Last valid index, which is size minus one. Swipes wrap between 0 and this value, and it
	 * becomes -1 once the list is empty.
	 */
	private int mMaxIndex = 0;
	
	/**
	 * Scale that fits the picture to the screen, set by resetImage. A release at or below it snaps
	 * the picture back to the fit.
	 */
	private float mMinZoomScale = 1f;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    mMatrix.setTranslate(1f, 1f);
	    // Restores the index saved by onPause, so the same picture shows again after the activity
	    // is recreated.
	    mCurrentIndex = Session.getIntValue(this, Session.CURRENT_INDEX);
	    
	    mSlideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
	    mSlideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
	    mSlideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
	    mSlideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
	    
	    // Fling and double-tap detection goes through MyGestureDetector. The listener below only
	    // forwards events to it and reports whether it consumed them.
	    mGestureDetector = new GestureDetector(new MyGestureDetector());
	    mGestureListener = new View.OnTouchListener() 
	    {
	        public boolean onTouch(View v, MotionEvent event) 
	        {
	            if (mGestureDetector.onTouchEvent(event))
	            {
	                return true;
	            }
	            
	            return false;
	        }
	    };
	}
	 
	@Override
	protected void onPause()
	{
		super.onPause();
		// Keeps the index so that onCreate and onResume can restore it.
		Session.setIntValue(this, Session.CURRENT_INDEX, mCurrentIndex);
	}
	 
	@Override
	protected void onResume()
	{
		super.onResume();
		mCurrentIndex = Session.getIntValue(this, Session.CURRENT_INDEX);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{		
		// Only events the detector does not consume reach the pan and zoom code. A fling that
		// swipes or a double tap returns true and skips onImageTouch and onScreenTouch.
		if (!mGestureDetector.onTouchEvent(event))
		{
			// Picks the ImageView for mCurrentView, with zero as the fallback for any other value.
			ImageView view = (ImageView) findViewById(R.id.zero);
			switch (mCurrentView)
	        {
				case 0: view = (ImageView) findViewById(R.id.zero);
						break;
						
				case 1: view = (ImageView) findViewById(R.id.one);
						break;
						
				case 2: view = (ImageView) findViewById(R.id.two); 
						break;
					
				default: break;
	        }
			
			onImageTouch(view, event);
			onScreenTouch();
		}
		
		// Always reports the event as handled.
		return true;
	}
	
	public PictureItem getCurrentItem()
	{
	    PictureItem item = null;
		
	    // Returns null when no list has been set or the index lies outside it.
	    if (mPictures != null && mCurrentIndex >= 0 && mCurrentIndex < mPictures.size())
		{
			item = mPictures.get(mCurrentIndex);
		}
	    
		return item;
	}
	
	private Drawable getCurrentImage()
	{
		// Decodes the file at the current index on every call, with no bounds check, so the index
		// must be valid. A path that fails to decode falls back to the no_image resource.
		Drawable img = Drawable.createFromPath(mPictures.get(mCurrentIndex).getPath());
		
		if (img == null)
		{
			img = getResources().getDrawable(R.drawable.no_image);
		}
		
		return img;
	}

	protected boolean renameCurrentPicture(String newName)
	{
		boolean result = false;
		// A null or empty name returns false without touching the file.
		if (newName != null && newName.length() > 0)
		{
			File current = mPictures.get(mCurrentIndex).getFileName();
			// FileManager performs the rename. Only a returned file that exists updates the item,
			// so a failed rename leaves the list unchanged.
			File renamed = FileManager.getInstance(this).renameFile(current, newName);
			
			if (renamed != null && renamed.exists())
			{
				mPictures.get(mCurrentIndex).setFileName(renamed);
				mPictures.get(mCurrentIndex).setPath(renamed.getAbsolutePath());
				result = true;
			}
		}
		
		return result;
	}
	
	protected boolean saveAsCurrentPicture(PictureItem picture)
	{
		boolean result = false;
		// Inserts the new item at the current index, pushing the old one one place later, so the
		// new picture becomes the current one.
		if (picture.getFileName() != null && picture.getFileName().length() > 0)
		{
			mPictures.add(mCurrentIndex, picture);
			mMaxIndex = mPictures.size() - 1;
			mCurrentIndex = mCurrentIndex > mMaxIndex ? 0 : mCurrentIndex;
			
			try
			{
				// Loads, filters and shows the inserted picture in the next view of the rotation 0
				// to 1, 1 to 2, 2 to 0, which is the order a NEXT swipe uses. Any exception is
				// logged and gives false, but the item stays inserted.
				Drawable newImage = getCurrentImage();
				// A drawable that is not a BitmapDrawable throws here and lands in the catch
				// below.
				Bitmap bmp = ((BitmapDrawable) newImage).getBitmap();
				onDetectFilter(bmp);
				
				ImageView savedImage = null;
				switch (mCurrentView)
		        {
					case 0: mCurrentView = 1;
							savedImage = ((ImageView) findViewById(R.id.one));
							savedImage.setImageDrawable(newImage);
							break;
					case 2: mCurrentView = 0;
							savedImage = ((ImageView) findViewById(R.id.zero));
							savedImage.setImageDrawable(newImage);
							break;
					case 1: mCurrentView = 2;
							savedImage = ((ImageView) findViewById(R.id.two));
							savedImage.setImageDrawable(newImage);
							break;
						
					default: break;
		        }
				
				System.gc();
				
				// Fits the new picture before flipping, so it appears at fit scale rather than
				// with the previous view's matrix.
				resetImage(savedImage, newImage);
				
				mViewFlipper.setDisplayedChild(mCurrentView);
				result = true;
			}
			catch (Exception ex)
			{
				H.logE("Save As picture error.");
			}
		}
		
		return result;
	}
	
	public void addCurrentPicture(File file)
	{
		if (file != null && file.exists())
		{
			PictureItem picture = new PictureItem();
			
			picture.setFileName(file);
			picture.setPath(file.getAbsolutePath());
			// New files go to the front of the list and become current at index 0.
			mPictures.add(0, picture);
			mMaxIndex = mPictures.size() - 1;
			
			mCurrentIndex = 0;
			
			try
			{
				Drawable newImage = getCurrentImage();
				Bitmap bmp = ((BitmapDrawable) newImage).getBitmap();
				onDetectFilter(bmp);
				
				ImageView savedImage = null;
				switch (mCurrentView)
		        {
					case 0: mCurrentView = 1;
							savedImage = ((ImageView) findViewById(R.id.one));
							savedImage.setImageDrawable(newImage);
							break;
					case 2: mCurrentView = 0;
							savedImage = ((ImageView) findViewById(R.id.zero));
							savedImage.setImageDrawable(newImage);
							break;
					case 1: mCurrentView = 2;
							savedImage = ((ImageView) findViewById(R.id.two));
							savedImage.setImageDrawable(newImage);
							break;
						
					default: break;
		        }
				
				System.gc();
				
				resetImage(savedImage, newImage);
				
				mViewFlipper.setDisplayedChild(mCurrentView);
			}
			catch (Exception ex)
			{
				H.logE("Add picture error.");
			}
		}
	}
	
	public void removeCurrentPicture()
	{
		// Deletes the file first and then drops the item, so the index must be valid when this is
		// called.
		File current = mPictures.get(mCurrentIndex).getFileName();
		FileManager.getInstance(this).deleteFile(current);
		
		mPictures.remove(mCurrentIndex);
		mMaxIndex = mPictures.size() - 1;
		
		// No picture left
		if (mMaxIndex < 0)
		{
			// Returns before loading anything, so neither the views nor the index change.
			return;
		}
		
		// The item after the removed one slides into the same index, and removing the last item
		// wraps to 0. E.g. with size 3, removing index 2 makes the max 1, so the index becomes 0.
		mCurrentIndex = mCurrentIndex > mMaxIndex ? 0 : mCurrentIndex;
		
		Drawable newImage = getCurrentImage();
		Bitmap bmp = ((BitmapDrawable) newImage).getBitmap();
		onDetectFilter(bmp);
		
		if (mMaxIndex >= 0)
		{
			ImageView savedImage = null;
			switch (mCurrentView)
	        {
				case 0: mCurrentView = 1;
						savedImage = ((ImageView) findViewById(R.id.one));
						savedImage.setImageDrawable(newImage);
						break;
				case 2: mCurrentView = 0;
						savedImage = ((ImageView) findViewById(R.id.zero));
						savedImage.setImageDrawable(newImage);
						break;
				case 1: mCurrentView = 2;
						savedImage = ((ImageView) findViewById(R.id.two));
						savedImage.setImageDrawable(newImage);
						break;
					
				default: break;
	        }
			
			System.gc();
			
			resetImage(savedImage, newImage);
		}
		else
		{
			mCurrentView = 0;
			((ImageView) findViewById(R.id.zero)).setImageDrawable(newImage);
			System.gc();
		}
		
		mViewFlipper.setDisplayedChild(mCurrentView);
	}
	
	public void clearSwipe()
	{
		// The static copy would otherwise show again, recycled, when the editor next opens.
		destroyCurrImage();
		
		//Clean first View
		ImageView firstView = ((ImageView) findViewById(R.id.one));
		// Each view's bitmap is recycled before the view is cleared. This requires
		// BitmapDrawables, and those bitmaps must not be drawn anywhere afterwards.
		Drawable oldDraw = firstView.getDrawable();
		if (oldDraw != null)
		{
			Bitmap old = ((BitmapDrawable) oldDraw).getBitmap();
			old.recycle();
		}
		firstView.setImageDrawable(null);
		
		//Clean second View
		ImageView secondView = ((ImageView) findViewById(R.id.two));
		oldDraw = secondView.getDrawable();
		if (oldDraw != null)
		{
			Bitmap old = ((BitmapDrawable) oldDraw).getBitmap();
			old.recycle();
		}
		secondView.setImageDrawable(null);
		
		//Clean current View
		ImageView zeroView = ((ImageView) findViewById(R.id.zero));
		oldDraw = zeroView.getDrawable();
		if (oldDraw != null)
		{
			Bitmap old = ((BitmapDrawable) oldDraw).getBitmap();
			old.recycle();
		}
		zeroView.setImageDrawable(null);
	}
	
	protected void updateCurrentView(Bitmap bmp)
	{
		// A null bitmap is ignored. Otherwise the bitmap replaces the current view's image and is
		// fitted with resetImage.
		if (bmp != null)
		{
			ImageView view = null;
			switch (mCurrentView)
	        {
				case 0: view = ((ImageView) findViewById(R.id.zero));
						break;
						
				case 1: view = ((ImageView) findViewById(R.id.one));
						break;
						
				case 2: view = ((ImageView) findViewById(R.id.two)); 
						break;
					
				default: break;
	        }
			
			view.setImageBitmap(bmp);
			resetImage(view, view.getDrawable());
			System.gc();
		}
	}
	
	protected void swipe(int direction)
	{
		// Drops the drawable and copy kept by fillFlipper before the next picture loads.
		destroyCurrImage();
		
		switch (direction)
		{
			case TouchActivity.NEXT:
				mViewFlipper.setInAnimation(mSlideLeftIn);
				mViewFlipper.setOutAnimation(mSlideLeftOut);
				
				// NEXT wraps from the last index to 0, e.g. with 3 pictures index 2 goes to 0.
				mCurrentIndex = mCurrentIndex == mMaxIndex ? 0 : mCurrentIndex + 1;
				Drawable newImage = getCurrentImage();
				Bitmap bmp = ((BitmapDrawable) newImage).getBitmap();
				onDetectFilter(bmp);
				
				ImageView savedImage = null;
				// Fills the next view in the rotation 0, 1, 2, 0, matching showNext, so the
				// flipper slides to the view that was just filled.
				switch (mCurrentView)
		        {
					case 0: mCurrentView = 1;
							savedImage = ((ImageView) findViewById(R.id.one));
							savedImage.setImageDrawable(newImage);
							System.gc();
							break;
					case 1: mCurrentView = 2;
							savedImage = ((ImageView) findViewById(R.id.two));
							savedImage.setImageDrawable(newImage);
							System.gc();
							break;
					case 2: mCurrentView = 0;
							savedImage = ((ImageView) findViewById(R.id.zero));
							savedImage.setImageDrawable(newImage);
							System.gc();
							break;
						
					default: break;
		        }
				
				resetImage(savedImage, newImage);
				mViewFlipper.showNext();
				break;
				
			case TouchActivity.PREV:
				mViewFlipper.setInAnimation(mSlideRightIn);
                mViewFlipper.setOutAnimation(mSlideRightOut);
                
                // PREV wraps from 0 to the last index.
                mCurrentIndex = mCurrentIndex == 0 ? mMaxIndex : mCurrentIndex - 1;
                newImage = getCurrentImage();
                bmp = ((BitmapDrawable) newImage).getBitmap();
                onDetectFilter(bmp);
                
                savedImage = null;
                // Uses the reverse rotation 0, 2, 1, 0, matching showPrevious.
                switch (mCurrentView)
		        {
					case 0: mCurrentView = 2;
							savedImage = ((ImageView) findViewById(R.id.two));
							savedImage.setImageDrawable(newImage);
							System.gc();
							break;
					case 2: mCurrentView = 1;
							savedImage = ((ImageView) findViewById(R.id.one));
							savedImage.setImageDrawable(newImage);
							System.gc();
							break;
					case 1: mCurrentView = 0;
							savedImage = ((ImageView) findViewById(R.id.zero));
							savedImage.setImageDrawable(newImage);
							System.gc();
							break;
						
					default: break;
		        }
                
                resetImage(savedImage, newImage);
                mViewFlipper.showPrevious();
                break;
                
			default: break;
		}
	}
	
	private void destroyCurrImage()
	{
		// Recycles the bitmap copy only when both static fields are set. It always clears the
		// drawable, so the next fillFlipper loads from disk again.
		if (mCurrDrawable != null && mCurrBitmap != null)
		{
			mCurrBitmap.recycle();
			mCurrBitmap = null;
		}
		mCurrDrawable = null;
	}
	
	protected void fillFlipper(ArrayList<PictureItem> photos, int flipperId)
	{
		// The list must be non-null. It is kept by reference, not copied.
		Assert.assertNotNull(photos);
		mPictures = photos;
		mMaxIndex = mPictures.size() - 1;
		
		mViewFlipper = (ViewFlipper) findViewById(flipperId);
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));
        
        // The saved index must be valid for the list. If the file no longer exists, nothing is
        // shown and no hook runs.
        if (mPictures.get(mCurrentIndex).getFileName().exists())
        {
        	ImageView view = ((ImageView) findViewById(R.id.zero));
        	
        	// Loads from disk only when no drawable survives from an earlier call, since the
        	// static fields outlive this activity instance.
        	if (mCurrDrawable == null)
        	{
        		mCurrDrawable = getCurrentImage();
        		Bitmap bmp = ((BitmapDrawable) mCurrDrawable).getBitmap();
        		// A mutable ARGB_8888 copy goes to onDrawPhoto, while the view shows the
        		// drawable's own bitmap.
        		mCurrBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
    			mCurrBitmap.prepareToDraw();
        	}
        	onDrawPhoto(mCurrBitmap);
        	
        	view.setImageDrawable(mCurrDrawable);
        	System.gc();
        	
        	resetImage(view, mCurrDrawable);
        }
	}
	
	public boolean onImageTouch(View v, MotionEvent rawEvent) 
	{
		WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);
		
		ImageView view = (ImageView) v;
		// Masking the action strips the pointer index, so second-finger down and up events match
		// their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
		case MotionEvent.ACTION_DOWN:
			mSavedMatrix.set( mMatrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger closer than 10 px to the first is ignored, and the mode stays DRAG.
			oldDist = spacing(event);
			
			if (oldDist > 10f) 
			{
				mSavedMatrix.set(mMatrix);
				// Zoom scales around the midpoint of the two fingers at this moment.
				midPoint(mid, event);
				mode = ZOOM;
				refLineStart = new PointF();
				refLineEnd = new PointF();
				refLineStart.set(event.getX(0), event.getY(0));
				refLineEnd.set(event.getX(1), event.getY(1));
				
				prevLineStart = new PointF();
				prevLineEnd = new PointF();
				prevLineStart.set(event.getX(0), event.getY(0));
				prevLineEnd.set(event.getX(1), event.getY(1));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture. The code below then pulls the picture back
			// toward the view's edges.
			mode = NONE;
			refLineStart = null;
			refLineEnd = null;
			mRotateAngle = 0f;
			
			// Reads the view's current matrix, where values[MSCALE_X] is the horizontal scale.
			float[] values = new float[9];
			view.getImageMatrix().getValues(values);
			
			if (view.getDrawable() == null) 
			{
				break;//no drawable, nothing todo
			}
			
			boolean isZoomToWidthHeight = false;
			// At or below the fit scale the picture is refitted and centered, and the edge
			// corrections below are skipped. E.g. with a fit of 0.5, a release at 0.45 resets.
			if (values[Matrix.MSCALE_X] <= this.mMinZoomScale) 
			{
				isZoomToWidthHeight = false;
				resetImage(view, view.getDrawable());
			}
			else
			{
				isZoomToWidthHeight = true;
			}			
			
			Rect drawingRect = new Rect();
			view.getDrawingRect(drawingRect);
			
			float[] pointSrc = new float[2];
			pointSrc[0] = drawingRect.left;
			pointSrc[1] = drawingRect.top;
			float[] pointDst = new float[2];
			// Maps the drawing rect's top-left and the image's intrinsic bottom-right through the
			// view's matrix. This gives the shown picture's left, top, right and bottom on screen.
			view.getImageMatrix().mapPoints(pointDst, pointSrc);
			final float firstPointX = pointDst[0];
			final float firstPointY = pointDst[1];
			
			pointSrc[0] = view.getDrawable().getIntrinsicWidth();
			pointSrc[1] = view.getDrawable().getIntrinsicHeight();
			pointDst = new float[2];
			view.getImageMatrix().mapPoints(pointDst, pointSrc);
			
			final float bottomPointX = pointDst[0];
			final float bottomPointY = pointDst[1];
			
			float heigh = bottomPointY - firstPointY;
			float width = bottomPointX - firstPointX;
			
			boolean isTwoPointsLess = false;
			final int widthValue = drawingRect.right;
			final int heighValue = drawingRect.bottom;
			// Set when the shown picture is larger than the view in both width and height.
			if (width > widthValue && heigh > heighValue) 
			{
				isTwoPointsLess = true;
			}
			
			//too right to move left
			if (firstPointX > drawingRect.left && bottomPointX > widthValue && isZoomToWidthHeight && isTwoPointsLess)
			{
				// Closes a gap at the left by moving the picture's left edge to x 0, e.g. a left
				// edge at 30 moves by -30.
				mMatrix.postTranslate(-firstPointX, 0);
			}
			//too left to move right
			else if (bottomPointX < widthValue && firstPointX < drawingRect.left && isZoomToWidthHeight && isTwoPointsLess)
			{
				// Shifts right by the gap at the right edge, e.g. with a view 480 wide and a right
				// edge at 450, the picture moves by 30.
				mMatrix.postTranslate(widthValue - bottomPointX, 0);
			}
			
			// When the picture is not larger than the view both ways, a picture pushed right has
			// its right edge moved to the view's right edge. A picture pushed left has its left
			// edge moved back to the view's left edge.
			if (firstPointX > drawingRect.left && bottomPointX > widthValue && isZoomToWidthHeight && !isTwoPointsLess)
			{
				mMatrix.postTranslate(-(bottomPointX - widthValue), 0);
			}
			//too left to move right
			else if (bottomPointX < widthValue && firstPointX < drawingRect.left && isZoomToWidthHeight && !isTwoPointsLess)
			{
				mMatrix.postTranslate(-(firstPointX - drawingRect.left), 0);
			}
			
			//too down to move up
			if (bottomPointY > heighValue && firstPointY > drawingRect.top && isZoomToWidthHeight && isTwoPointsLess)
			{
				// Vertical corrections follow the horizontal ones, using the top and bottom edges
				// and the view's height.
				mMatrix.postTranslate(0,-firstPointY);
			}
			//too up to move down
			else if (bottomPointY < heighValue && firstPointY < drawingRect.top && isZoomToWidthHeight && isTwoPointsLess)
			{
				mMatrix.postTranslate(0,heighValue - bottomPointY);
			}
			else if (bottomPointY > heighValue && firstPointY > drawingRect.top && isZoomToWidthHeight && !isTwoPointsLess)
			{
				mMatrix.postTranslate(0,-(bottomPointY - heighValue));
			}
			else if (bottomPointY < heighValue && firstPointY < drawingRect.top && isZoomToWidthHeight && !isTwoPointsLess)
			{
				mMatrix.postTranslate(0,-(firstPointY - drawingRect.top));
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) 
			{
				// Each move restarts from the matrix saved at finger down and applies the whole
				// offset since then.
				mMatrix.set(mSavedMatrix);
				mMatrix.postTranslate(event.getX() - start.x, // create the translation
						event.getY() - start.y);
				view.setImageMatrix(mMatrix);
				System.gc();
				return true;
			} 
			
			else if (mode == ZOOM)
			{
				float newDist = spacing(event);
				//only when two finger distance are great enough
				if (newDist > 10f) 
				{	
					mMatrix.set(mSavedMatrix);
					float tScale = (newDist / oldDist);
					
					//zoom in/out
					mMatrix.postScale(tScale, tScale, mid.x, mid.y); 
					
					newStart.set(event.getX(0), event.getY(0));
					newEnd.set(event.getX(1), event.getY(1));
					
					// Adds up the turn of the finger line since the last move, then advances the
					// previous positions.
					mRotateAngle += (float) angleBetweenLinesInDegrees(prevLineStart, prevLineEnd, newStart, newEnd);
					
					prevLineStart.set(event.getX(0), event.getY(0));
					prevLineEnd.set(event.getX(1), event.getY(1));
				}//end of if (newDist > 10f) 
			}//end of if (mode == ZOOM)
			break;
		}//end of switch statement
		
		// Applies the matrix for every case that reaches here, including the edge corrections on
		// release.
		view.setImageMatrix(mMatrix);
		System.gc();
		
		return true; // indicate event was handled
	}
	 
	public double angleBetweenLinesInDegrees(PointF refStart, PointF refEnd, PointF prevPoint, PointF newPoint) 
	{
		double angle = 0;

		// Gets the angle between the two lines from their direction vectors' dot product over
		// their lengths. Clamping keeps acos defined when rounding pushes the ratio past plus or
		// minus 1.
		float A1 = refEnd.x - refStart.x;
		float B1 = refEnd.y - refStart.y;
		float A2 = newPoint.x - prevPoint.x;
		float B2 = newPoint.y - prevPoint.y;

		// The slopes only decide the sign of the result, which is positive when the new line's
		// slope is greater. A vertical line makes its slope infinite.
		float m1 = (refEnd.y - refStart.y) / (refEnd.x - refStart.x);
		float m2 = (newPoint.y - prevPoint.y) / (newPoint.x - prevPoint.x);

		float dotProduct = A1 * A2 + B1 * B2;
		double denominator = Math.sqrt(A1 * A1 + B1 * B1) * Math.sqrt(A2 * A2 + B2 * B2);
		double operator = dotProduct / denominator;

		if (operator > 1) 
		{
			operator = 1d;
		}
		
		if (operator < -1) 
		{
			operator = -1d;
		}

		angle = Math.acos(operator);

		if (m2 > m1) 
		{
			// Turns radians to degrees using 3.142 for pi: acos(0) = 1.5708 gives about 89.99.
			angle = angle * 180 / 3.142;
		}
		else 
		{
			angle = -angle * 180 / 3.142;
		}
		
		return angle;
	}
	
	/** Determine the space between the first two fingers */
	private float spacing(WrapMotionEvent event) 
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Writes the average of the first two pointers into point, reusing the caller's object.
	 */
	private void midPoint(PointF point, WrapMotionEvent event) 
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Handles the double taps and flings that reach the detector from onTouchEvent or
	 * mGestureListener.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener 
	{
		@Override
		public boolean onDoubleTap(final MotionEvent e) 
		{
			// A double tap fits the current picture back to the screen.
			ImageView view = (ImageView) findViewById(R.id.zero);
			switch (mCurrentView)
	        {
				case 0: view = (ImageView) findViewById(R.id.zero);
						break;
						
				case 1: view = (ImageView) findViewById(R.id.one);
						break;
						
				case 2: view = (ImageView) findViewById(R.id.two); 
						break;
					
				default: break;
	        }
			
			resetImage(view, view.getDrawable());
			
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
		{
			try 
			{
				// Flings that drift more than 250 px vertically are not treated as swipes.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) 
				{
					return false;
				}
				
				// A right-to-left fling goes to the next picture and a left-to-right fling to the
				// previous one. A changed current item blocks the swipe and calls onStopSwipe
				// instead, returning false so the event still reaches pan handling.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
				{
					PictureItem item = getCurrentItem();
					boolean isSuccess = !item.isChanged();
					
					if (isSuccess)
					{
						swipe(TouchActivity.NEXT);
					}
					else
					{
						onStopSwipe(TouchActivity.NEXT);
					}
					
					return isSuccess;
				}
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
				{
					PictureItem item = getCurrentItem();
					boolean isSuccess = !item.isChanged();
					if (isSuccess)
					{
						swipe(TouchActivity.PREV);
					}
					else
					{
						onStopSwipe(TouchActivity.PREV);
					}
					
					return isSuccess;
				}
			} 
			catch (Exception e) 
			{
				// fling is treated as not handled
			}
			
			// Short or slow flings, and any exception, end here and return false.
			return false;
		}
	}
	
	public void resetImage(ImageView iv, Drawable draw) 
	{		
		// Check if the activity is in landscape or portrait mode
		boolean isLandscape = true;
		// Rotations 0 and 180 count as portrait, while 90, 270 and unknown values count as
		// landscape.
		int rotation = ((WindowManager) this.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		switch (rotation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				isLandscape = false;
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				isLandscape = true;
				break;
			default:
				isLandscape = true;
				break;
		}
		
		// Starts a new matrix rather than editing the old one, so any pan or zoom is discarded.
		mMatrix = new Matrix();
		mMatrix.setTranslate(1f, 1f);
		float minScaleRatio = 1f;
		mMinZoomScale = 1f;
		
		float scaleX = 0;
		float scaleY = 0;
		
		if (isLandscape == false) 
		{
			// Fit bitmap to screen, and center it
			scaleX = (float) getWindowManager().getDefaultDisplay().getWidth()/ draw.getIntrinsicWidth();
			// Portrait fits the width. E.g. a 480 px wide screen and a 960 px wide picture give
			// scale 0.5, which also becomes the minimum zoom.
			minScaleRatio = scaleX; 
			mMinZoomScale = minScaleRatio;
			mMatrix.postScale(scaleX, scaleX);
			iv.setImageMatrix(mMatrix);
		} 
		else if (isLandscape == true) 
		{
			// Landscape fits the height in the same way.
			scaleY = (float) getWindowManager().getDefaultDisplay().getHeight() / draw.getIntrinsicHeight();
			minScaleRatio = scaleY; 
			mMinZoomScale = minScaleRatio;
			mMatrix.postScale(scaleY, scaleY);
			iv.setImageMatrix(mMatrix);
		}
		
		float midW = getWindowManager().getDefaultDisplay().getWidth()/ 2f;
		float midH = getWindowManager().getDefaultDisplay().getHeight() / 2f;
		
		// Centers on the display size, not the view size. E.g. a 480 by 800 screen and a 960 by
		// 1280 picture at 0.5 give 240 - 240 = 0 across and 400 - 320 = 80 down.
		float centerX = midW - draw.getIntrinsicWidth() * minScaleRatio / 2;
		float centerY = midH - draw.getIntrinsicHeight() * minScaleRatio / 2;
		
		mMatrix.postTranslate(centerX, centerY); 
		iv.setImageMatrix(mMatrix);
	}
	
	/**
	 * Receives each newly loaded bitmap before it is shown.
	 */
	protected abstract void onDetectFilter(Bitmap bmp);
	/**
	 * Receives the mutable bitmap copy made by fillFlipper.
	 */
	protected abstract void onDrawPhoto(Bitmap bmp);
	/**
	 * Called after each touch that reaches pan and zoom handling.
	 */
	protected abstract void onScreenTouch();
	/**
	 * Called with NEXT or PREV when a fling is refused because the current item is changed.
	 */
	protected abstract void onStopSwipe(int direction);
}
