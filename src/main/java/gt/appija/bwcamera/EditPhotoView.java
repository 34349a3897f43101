/*
 * Lets the user recolour stored photos: it loads the photo list from FileManager into a swipe
 * view, applies one of five colour filters at a contrast chosen on a vertical seek bar, and writes
 * the result back to the file or to a new name. Each preview re-decodes the file from disk and
 * filters a fresh bitmap, so filters and contrast never stack. The file is written only by
 * applayFilter (same path) or saveAsFilter (new path). mCurrFilter and mCurrContrast feed every
 * filter pass, mSwipeDirection decides whether a closed save dialog swipes or finishes, and
 * mCurrFileAction tells the shared file-name dialog whether to rename or save as. Filter and
 * contrast are kept in Session across instance saves and read back when a photo is drawn, and
 * builds that are not pro load an interstitial ad.
 */
package gt.appija.bwcamera;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import gt.appija.bwcamera.helper.H;
import gt.appija.bwcamera.helper.IClickDialog;
import gt.appija.bwcamera.helper.ISaveClickDialog;
import gt.appija.bwcamera.helper.PictureItem;
import gt.appija.bwcamera.helper.Session;
import gt.appija.controls.CameraView;
import gt.appija.controls.VerticalSeekBar;

import java.io.File;
import java.util.ArrayList;

import junit.framework.Assert;

public class EditPhotoView extends TouchActivity{

        /**
         * Placement id passed to the InterstitialAd constructor in showAd.
         */
        private static final String AD_ID = "YOUR_PLACEMENT_ID";
        /**
         * Seek bar position used at start, after an import and after filter detection, and the
         * fallback when Session holds no contrast; it is always run through
         * CameraView.getNativeContrast before a filter pass.
         */
        public static final int DEFAULT_CONTRAST = 50;

        /**
         * Request code sent with the import chooser; onActivityResult does not compare
         * requestCode, so any RESULT_OK result is treated as an import.
         */
        private static final int SELECT_PICTURE = 100;

        /**
         * Filled from FileManager in onCreate; null or empty shows the gallery-empty message
         * instead of setting up the editor, and the delete handler checks it again after each
         * removal.
         */
        private ArrayList<PictureItem> mPictureList;

        // Current values
        private int mCurrFilter, mCurrMenu, mCurrContrast;
        /**
         * Set by onStopSwipe to the swipe direction, to 0 by the back button, and to NEXT at start
         * and by resetEditing; every save-dialog outcome swipes when it is above 0 and finishes
         * the activity otherwise.
         */
        private int mSwipeDirection;
        /**
         * Reassigned whenever a file-name dialog is built or prepared, so it points at the
         * EditText of the dialog shown last.
         */
        private EditText mFileName;
        /**
         * Holds R.id.btn_rename or R.id.btn_save_as; with any other value the file-name yes button
         * only validates the name and closes.
         */
        private int mCurrFileAction;

        /**
         * Created only in builds that are not pro, so it stays null otherwise, which is why
         * onDestroy checks it.
         */
        private InterstitialAd mInterstitialAd;
/*/////////////////////////////////////////////////////////////////////////////////////////////
   		Named classes
 /////////////////////////////////////////////////////////////////////////////////////////////*/
        /** Dialog result handler for the Save button */
        private ISaveClickDialog mSaveDialogClick = new ISaveClickDialog(){
                /** Save changes, then swipe or close form */
                @Override
                public void onYesClick() {
                        // Only an item marked as changed is rewritten; an unchanged item leaves
                        // the file alone, yet the saved toast below still shows.
                        PictureItem item = getCurrentItem();
                        if (item != null){
                                if (item.isChanged()){
                                        applayFilter();
                                }
                        }
                        // Direction 0, set by the back button, ends here with finish(); a positive
                        // direction from a swipe carries the swipe out now that the user has
                        // answered.
                        if (mSwipeDirection > 0) {
                                swipe(mSwipeDirection);
                        } else {
                                finish();
                        }
                        closeDialog();
                        showToast(getString(R.string.txt_image_saved));
                }

                @Override
                public void onSaveAsClick() {
                        // SAVE_AS is the file-name dialog for "save as", which also swipes or
                        // finishes afterwards.
                        openDialog(H.DIALOG.SAVE_AS);
                }

                // Writes nothing but still performs the pending swipe or finish, so cancel means
                // "discard and continue", not "stay here".
                @Override
                public void onCancelClick(){
                        if (mSwipeDirection > 0) {
                                swipe(mSwipeDirection);
                        }else{
                                finish();
                        }

                        closeDialog();
                }
        };

        /**
         * Each progress change decodes the picture file again and filters that copy, so the
         * contrast always applies to the stored pixels rather than the last preview; fromUser is
         * not checked, so progress set from code goes the same way.
         */
        private SeekBar.OnSeekBarChangeListener mSeekBarCallback = new SeekBar.OnSeekBarChangeListener(){
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        PictureItem item = getCurrentItem();
                        if (item != null){
                                // The item takes the new contrast before any decoding, so it is
                                // kept even if the switch below matches no filter.
                                item.setContrast(progress);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inDither = true;
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                                // Decodes at ARGB_8888 with dithering; the same options are used
                                // by convertFilterTo, applayFilter and saveAsFilter so preview and
                                // saved file are produced alike.
                                Bitmap bitmap = BitmapFactory.decodeFile(item.getPath(), options);
                                // Seek bar progress is an int scale; the filter routines take the
                                // double that getNativeContrast derives from it.
                                double  contrast = CameraView.getNativeContrast(progress);
                                // A filter value outside the five cases leaves the bitmap
                                // unfiltered, but it is still shown below.
                                switch(mCurrFilter){
                                        case H.VIEW_MODE.BLACK_WITE:
                                                CameraView.toBalckWite(bitmap, contrast);
                                                break;
                                        case H.VIEW_MODE.SEPIA:
                                                CameraView.toSepia(bitmap, contrast);
                                                break;
                                        case H.VIEW_MODE.REDDISH:
                                                CameraView.toReddish(bitmap, contrast);
                                                break;
                                        case H.VIEW_MODE.GREENISH:
                                                CameraView.toGreenish(bitmap, contrast);
                                                break;
                                        case H.VIEW_MODE.BLUEISH:
                                                CameraView.toBlueish(bitmap, contrast);
                                                break;
                                }
                                H.logD("Progress Filter", String.valueOf(mCurrFilter));
                                // Recording the progress here is what makes later saves and filter
                                // switches use the same contrast as the preview.
                                mCurrContrast = progress;
                                updateCurrentView(bitmap);
                        }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
        } ;

/////////////////////////////////////////////////////////////////////////////////////////////
/*         ACTIVITY Events
/////////////////////////////////////////////////////////////////////////////////////////////*/
	/**
	 * Create activity event
	 */
        @Override
        public void onCreate(Bundle savedInstanceState) {
                // Layout must be set before any findViewById below.
                super.onCreate(savedInstanceState);
                setContentView(R.layout.edit_view);

                // is_pro is a boolean resource, so the choice between the ad block and the ad is
                // fixed per build.
                boolean isPro = getResources().getBoolean(R.bool.is_pro);
                if (isPro){
                        // Without the ad block, the filter bar and editor area get top margins of
                        // 10 and 20 pixels to close the gap it leaves.
                        findViewById(R.id.ad_block).setVisibility(View.GONE);
                        LinearLayout filterBar = (LinearLayout) findViewById(R.id.filter_bar);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) filterBar.getLayoutParams();
                        layoutParams.topMargin = 10;
                        filterBar.setLayoutParams(layoutParams);

                        RelativeLayout editorArea = (RelativeLayout) findViewById(R.id.editor_area);
                        layoutParams = (RelativeLayout.LayoutParams) editorArea.getLayoutParams();
                        layoutParams.topMargin = 20;
                        editorArea.setLayoutParams(layoutParams);

                }else {
                        showAd();
                }

                FileManager fileManager = FileManager.getInstance(getApplicationContext());

                mPictureList = fileManager.getPhotosList();
                if (mPictureList != null && mPictureList.size() > 0){
                        // NEXT is the default direction, so a save confirmed without a swipe moves on
                        // instead of closing.
                        mSwipeDirection = NEXT;
                        // Starting state: manage button as current menu, black and white filter,
                        // contrast DEFAULT_CONTRAST (50).
                        mCurrMenu = R.id.btn_manage;
                        mCurrFilter = H.VIEW_MODE.BLACK_WITE;
                        mCurrContrast = DEFAULT_CONTRAST;

                        // The button is selected directly because switchFilter only moves the
                        // selection when the filter changes, and mCurrFilter already equals
                        // BLACK_WITE here, so switchFilter would do nothing.
                        int buttonID = getButtonIdByFilter(mCurrFilter);
                        findViewById(buttonID).setSelected(true);

                        fillFlipper(mPictureList, R.id.swipe_view);
                        // The listener is attached before setProgress so that a progress change
                        // made here goes through mSeekBarCallback.
                        VerticalSeekBar seekBar = (VerticalSeekBar) findViewById(R.id.contrast_bar);
                        seekBar.setOnSeekBarChangeListener(mSeekBarCallback);
                        seekBar.setProgress(mCurrContrast);

                }else{
                        // With no photos, yes on the message closes the activity; no does nothing,
                        // leaving the editor without pictures.
                        openMsgDialog(getString(R.string.txt_gallery_empty), H.DIALOG_TYPE.WARNING, new IClickDialog() {
                                @Override
                                public void onYesClick() {
                                        finish();
                                }

                                @Override
                                public void onNoClick() {

                                }
                        });
                }

        }

        /**
         * Pause activity event
         */
        @Override
        protected void onPause() {
                super.onPause();
        }

        /**
    	 * Destroying activity event
    	 */
        @Override
	    protected void onDestroy() {
	        // Teardown order: release the ad, clear the swipe view, detach drawables from the
	        // whole layout tree, then request a collection.
	        super.onDestroy();
	        if(mInterstitialAd != null)
                mInterstitialAd.destroy();
                
	        clearSwipe();
	        unbindDrawables(findViewById(R.id.edit_layout));
	        System.gc();
	    }

        /**
         * Walks the tree depth first, clearing each background's callback so the drawable no
         * longer refers to its view; a ViewGroup's children are visited before removeAllViews
         * detaches them.
         */
        private void unbindDrawables(View view) {
	        if (view.getBackground() != null) {
	          view.getBackground().setCallback(null);
	        }
	        if (view instanceof ViewGroup) {
	          for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	          }
	          ((ViewGroup) view).removeAllViews();
	        }
		}

        @Override
        protected void onSaveInstanceState(Bundle outState) {
                // Filter and contrast go to Session rather than outState, which is where
                // onDrawPhoto reads them back.
                Session.setIntValue(this, Session.CURRENT_FILTER, mCurrFilter);
                Session.setIntValue(this, Session.CURRENT_CONTRAST, mCurrContrast);
                super.onSaveInstanceState(outState);
        }


    	/**
    	 * On create dialog
    	 */
	    @Override
	    protected Dialog onCreateDialog(int id){
	    	// Activity calls this once per dialog id and keeps the dialog it returns;
	    	// onPrepareDialog refreshes the label and file name before each later showing.
	    	Dialog dialog = null;
			LayoutInflater inflater = getLayoutInflater();

			switch(id){
			// FILE_NAME is the shared file-name dialog for rename and save as; mCurrFileAction
			// picks the action when yes is pressed.
			case H.DIALOG.FILE_NAME:
				View formFileName = inflater.inflate(R.layout.dialog_file_name, null);
				// Kept in the field so the click handler reads whatever text the user typed at the
				// time of the click.
				mFileName = (EditText)formFileName.findViewById(R.id.txt_file_name);

				final Button btnYesFileName = (Button)formFileName.findViewById(R.id.btn_yes);
				btnYesFileName.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View arg0) {
	                	if (mFileName != null){
	                	    String fileName = mFileName.getText().toString();
                            FileManager fileManager = FileManager.getInstance(getApplicationContext());
                            // An invalid name leaves the dialog open and shows FileManager's last
                            // error as a long toast, so the user can correct the name and press
                            // yes again.
                            if (fileManager.validateFile(fileName)){

                            	// Starts as the failure text and becomes the saved text only when
                            	// the filtered file was written and saveAsCurrentPicture returned
                            	// true.
                            	String errMsg = getString(R.string.err_cant_save);
	                    		switch(mCurrFileAction){
                                        case R.id.btn_rename:
                                                 if (renameCurrentPicture(fileName)) {
                                                         showToast(getString(R.string.txt_image_renamed));
                                                 } else {
                                                         showToast(getString(R.string.err_cant_rename));
                                                 }
                                        break;
                                        case R.id.btn_save_as:
                                                 // saveAsFilter returns null when no item exists or
                                                 // the write fails; in that case no new item is
                                                 // built.
                                                 String path = saveAsFilter(fileName);
                                                 if (path != null){
                                                         PictureItem item = new PictureItem();
                                                         // The new item records the filter and contrast in
                                                         // force, so it carries the same settings as the file
                                                         // just written.
                                                         item.init(mCurrFilter, mCurrContrast, path);
                                                         if (saveAsCurrentPicture(item)) {
                                                                 errMsg = getString(R.string.txt_image_saved);
                                                         }
                                                 }
                                                 showToast(errMsg);
                                        break;
	                    		}

	                			// Reached after both actions, whatever their result, but not after
	                			// an invalid name.
	                			closeDialog();

                            }else{
                                showToast(fileManager.getLastErrorMessage(), Toast.LENGTH_LONG);
                            }
	                	}
	                	else
	                		closeDialog();
	                }
	            });

				final Button btnCancelFileName = (Button)formFileName.findViewById(R.id.btn_cancel);
	            btnCancelFileName.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View arg0) {

	                	closeDialog();
	            }});

	            dialog = new Dialog(this,  R.style.CameffDialog);
	            dialog.setContentView(formFileName);

			break;
			case H.DIALOG.SAVE:
				// All three buttons delegate to mSaveDialogClick, so the save, save as and cancel
				// logic lives in one handler.
				View formSave = inflater.inflate(R.layout.dialog_confirm_save, null);
				final Button btnYesSave = (Button)formSave.findViewById(R.id.btn_yes);
				btnYesSave.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View arg0) {
	                    mSaveDialogClick.onYesClick();
	                }
	            });

				final Button btnSaveAs = (Button)formSave.findViewById(R.id.btn_save_as);
				btnSaveAs.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View arg0) {
	                    mSaveDialogClick.onSaveAsClick();
	                }
	            });

				final Button btnCancelSave = (Button)formSave.findViewById(R.id.btn_cancel);
	            btnCancelSave.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View arg0) {
	                	mSaveDialogClick.onCancelClick();
	            }});

	            dialog = new Dialog(this,  R.style.CameffDialog);
	            dialog.setContentView(formSave);
			break;
			// SAVE_AS handles save as from the confirm dialog. After saving it swipes on or
			// finishes, as the plain save does.
			case H.DIALOG.SAVE_AS:
				View form = inflater.inflate(R.layout.dialog_file_name, null);
				mFileName = (EditText)form.findViewById(R.id.txt_file_name);

				final Button btnYes = (Button)form.findViewById(R.id.btn_yes);
				btnYes.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View arg0) {
	                	if (mFileName != null){
	                	    String newFileName = mFileName.getText().toString();

                            FileManager fileManager = FileManager.getInstance(getApplicationContext());
                            // Same validation as the FILE_NAME dialog: a rejected name keeps this
                            // dialog open with the error shown.
                            if (fileManager.validateFile(newFileName)){

                                String path = saveAsFilter(newFileName);
                                if (path != null){
                                    PictureItem item = new PictureItem();
                                    item.init(mCurrFilter, mCurrContrast, path);
                                    saveAsCurrentPicture(item);

                                    // Only a written file lets the swipe or the close go on.
                                    if (mSwipeDirection > 0) {
                                        swipe(mSwipeDirection);
                                    }else{
                                        finish();
                                    }
                                    showToast(getString(R.string.txt_image_saved));
                                }else{
                                    showToast(getString(R.string.err_cant_save));
                                }
                                closeDialog();

                            }else{
                                showToast(fileManager.getLastErrorMessage(), Toast.LENGTH_LONG);
                            }
	                	}
	                	else
	                		closeDialog();
	                }
	            });

				// Cancel here also continues: it closes the dialog, then swipes or finishes
				// without writing anything.
				final Button btnCancel = (Button)form.findViewById(R.id.btn_cancel);
	            btnCancel.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View arg0) {
	                	closeDialog();
	                	if (mSwipeDirection > 0) {
                            swipe(mSwipeDirection);
	                	}else{
	                		finish();
	                	}
	            }});

	            dialog = new Dialog(this,  R.style.CameffDialog);
	            dialog.setContentView(form);
	            break;


            default:
                // Ids other than these three are left to Activity.
                dialog = super.onCreateDialog(id);
			}
	        return dialog;

	    }

    	@Override
        protected void onPrepareDialog(int id, Dialog dialog) {
        	// Runs before each showing, so the file name is refilled from the picture current at
        	// that moment, not from the first showing.
        	super.onPrepareDialog(id, dialog);
        	switch(id){
        	case H.DIALOG.SAVE_AS:
                // Prefills with the current file's name (File.getName, without directories), so
                // save as starts from that name.
                PictureItem item = getCurrentItem();
                if (item != null){
                        mFileName = (EditText)dialog.findViewById(R.id.txt_file_name);
                        mFileName.setText(item.getFileName().getName());
                }
                break;
        	case H.DIALOG.FILE_NAME:
                // The label text depends on mCurrFileAction, which must be set before
                // openDialog(FILE_NAME).
                final TextView view = (TextView) dialog.findViewById(R.id.lbl_file_name);

        		// Any other action value keeps the label from its previous showing or the layout
        		// default.
        		switch(mCurrFileAction){
                	case R.id.btn_rename:
                		 view.setText(R.string.txt_new_file_name);
                	break;
                	case R.id.btn_save_as:
                		 view.setText(R.string.txt_save_file_as);
                	break;
        		}

        		item = getCurrentItem();
                if (item != null){
                        mFileName = (EditText)dialog.findViewById(R.id.txt_file_name);
                        mFileName.setText(item.getFileName().getName());
                }

        	break;
        	}
        }

        /**
     	 *  Back event
     	 */
   		@Override
        public void onBackPressed() {
   			// Unsaved changes open the save dialog with direction 0, so every outcome of that
   			// dialog finishes instead of swiping.
   			PictureItem item = getCurrentItem();
   			if (item != null){
   				if (item.isChanged()){
   					mSwipeDirection = 0;
   					openDialog(H.DIALOG.SAVE);
   					return;
   				}
   			}
   			finish();
	    }

        @Override
   		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   			super.onActivityResult(requestCode, resultCode, data);
   			// A cancelled chooser returns a result other than RESULT_OK and nothing is imported.
   			if (resultCode == RESULT_OK){
   				Uri uri = data.getData();
   				// getPath returns null for URIs the media store can't resolve; the raw URI path is
   				// then used, which may not name a readable file.
   				String path = getPath(uri);
   				if (path == null){
   				    path = uri.getPath();
                }
   				importFile(path);
                }
        }

	      /* On Swipe Screen
	        /*/////////////////////////////////////////////////////////////////////////////////////////////*/
	    @Override
	    protected void onScreenTouch() {

	        // Any screen touch closes the manage menu and clears the selected state of both menu
	        // buttons.
	        View manageMenu = findViewById(R.id.menu_manage);
	        if(manageMenu.getVisibility() == View.VISIBLE){
	        	manageMenu.setVisibility(View.INVISIBLE);
	        	findViewById(R.id.btn_manage).setSelected(false);
	        	findViewById(R.id.btn_set_as).setSelected(false);
	        }

	    }


/////////////////////////////////////////////////////////////////////////////////////////////
/*       -----------------------------------------------------------------------------
/*         CREATING PHOTO
/* 		   -----------------------------------------------------------------------------
/////////////////////////////////////////////////////////////////////////////////////////////*/
            @Override
            protected void onDrawPhoto(Bitmap photo) {
                    // Runs when a photo is drawn: the detected filter and the Session contrast
                    // (default DEFAULT_CONTRAST) initialise the item, then a filter stored in
                    // Session wins over the detected one. For example, a stored SEPIA is selected
                    // even if detection found another filter, while the default -1 (nothing
                    // stored) keeps the detected filter.
                    if (photo != null){
                            int filterID = CameraView.filterdetect(photo);
                            PictureItem item = getCurrentItem();
                            if (item != null){
                                    item.init(filterID, Session.getIntValue(this, Session.CURRENT_CONTRAST, DEFAULT_CONTRAST));
                                    int filter = Session.getIntValue(this, Session.CURRENT_FILTER, -1);
                                    switchFilter(filter >= 0 ? filter : item.getFilter());
                                    // Copies mCurrFilter back to the item, so item and UI agree
                                    // even when switchFilter made no change.
                                    item.setFilter(mCurrFilter);
                            }
                    }
            }

/////////////////////////////////////////////////////////////////////////////////////////////
/*         Button Events
/////////////////////////////////////////////////////////////////////////////////////////////*/

	 	/**
		 * Main buttons events
		 */
		public void onActionClick(View v) {


			// Every action button first hides the manage menu; its prior visibility is kept so
			// btn_manage can act as a toggle.
			View menuManage = findViewById(R.id.menu_manage);
			// Save the manage menu visibility status
			int manageMenuVisibility = menuManage.getVisibility();

			// Always hide the manage menu
			menuManage.setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_manage).setSelected(false);
			findViewById(R.id.btn_set_as).setSelected(false);

			switch(v.getId()){

            case R.id.btn_import: {
                // Asks any app for an image through a chooser; the picked URI arrives in
                // onActivityResult under SELECT_PICTURE.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,"Select Picture"), SELECT_PICTURE);
                break;
            }
			case R.id.btn_back_photo:
				onBackPressed();
			break;
			case R.id.btn_save:
				// Saves in place after confirmation, only if the item changed; unlike the save
				// dialog it neither swipes nor finishes.
				openConfirmDialog(getString(R.string.txt_save_photo), new IClickDialog() {
					@Override
					public void onYesClick() {
                        PictureItem item = getCurrentItem();
                        if (item != null) {
                            if (item.isChanged()) {
                                applayFilter();
                            }
                        }
					}

                    @Override
                    public void onNoClick() {

                    }
                });

			break;
			case R.id.btn_manage:
				// Uses the visibility read before the hide: a hidden menu opens, an open one stays
				// closed, so two taps open and close it.
				if (manageMenuVisibility != View.VISIBLE) {
					menuManage.setVisibility(View.VISIBLE);
					switchMenu(R.id.btn_manage);
				}
			break;
				
			case R.id.btn_share:
				// The file is shared through a content URI with authority packageName +
				// ".fileprovider"; getUriForFile throws IllegalArgumentException for a file
				// outside the provider's configured paths.
				PictureItem currItem = getCurrentItem();
				if (currItem != null){
			        File file = new File(currItem.getFileName().toString());
					Intent share = new Intent();
					Uri uri = FileProvider.getUriForFile(this,getPackageName()+".fileprovider", file);
			      	share.setAction(Intent.ACTION_SEND);
			      	share.putExtra(Intent.EXTRA_STREAM,uri);
			      	share.setType("image/jpg");
			      	// Grants the receiving app read access to the content URI, which it would
			      	// otherwise be refused.
			      	share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			      	startActivity(Intent.createChooser(share, "Send"));
				}
				else
					openMsgDialog(getString(R.string.txt_gallery_empty), H.DIALOG_TYPE.INFO);

			break;
			case R.id.btn_set_as:
				PictureItem item = getCurrentItem();
				if (item != null){
			        File file = new File(item.getFileName().toString());
			        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			        // Sent as a new task with clear-top, so the receiving activity does not join
			        // this activity's back stack.
			        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			        Uri uri = FileProvider.getUriForFile(this,getPackageName()+".fileprovider", file);
			        intent.setDataAndType(uri, "image/jpg");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);
				}
			break;
			}
		}

	    /**
	     * Filters buttons events
	     */
	    public void onFilterClick(View v){
	    	
	    	// Filter buttons also close the manage menu before acting.
	    	View menuManage = findViewById(R.id.menu_manage);
	    	// Always hide the manage menu
	    	menuManage.setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_manage).setSelected(false);
			findViewById(R.id.btn_set_as).setSelected(false);
	    	
			switch(v.getId()){
	        case R.id.black_wite_filter:
	        	// convertFilterTo only redraws the preview with the given filter; switchFilter
	        	// then makes it current, so later contrast changes and saves use it too. Ids
	        	// outside the five cases do nothing.
	        	convertFilterTo(H.VIEW_MODE.BLACK_WITE);
	        	switchFilter(H.VIEW_MODE.BLACK_WITE);
		    	break;
	        case R.id.sepia_filter:
	        	convertFilterTo(H.VIEW_MODE.SEPIA);
	        	switchFilter(H.VIEW_MODE.SEPIA);
		    	break;
	        case R.id.reddish_filter:
	        	convertFilterTo(H.VIEW_MODE.REDDISH);
	        	switchFilter(H.VIEW_MODE.REDDISH);
		    	break;
	        case R.id.greenish_filter:
	        	convertFilterTo(H.VIEW_MODE.GREENISH);
	        	switchFilter(H.VIEW_MODE.GREENISH);
		    	break;
	        case R.id.blueish_filter:
	        	convertFilterTo(H.VIEW_MODE.BLUEISH);
	        	switchFilter(H.VIEW_MODE.BLUEISH);
		    	break;
		    	
		    	}
	    	
	    }
	    
	    /**
	     * Menu buttons events
	     */
	    public void onMenuClick(View v){
	    	
	    	View menuManage = findViewById(R.id.menu_manage);
	    	// Always hide the manage menu
	    	menuManage.setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_manage).setSelected(false);
			findViewById(R.id.btn_set_as).setSelected(false);

			switch(v.getId()){
            case R.id.btn_rename:
                // Recorded so the shared dialog's yes handler renames instead of saving as.
                mCurrFileAction = R.id.btn_rename;
                openDialog(H.DIALOG.FILE_NAME);
                break;
			case R.id.btn_delete:
				// After the removal an empty or null list closes the activity; the deleted toast
				// is shown either way.
				openConfirmDialog(getString(R.string.txt_delete_photo), new IClickDialog() {
					@Override
					public void onYesClick() {
						removeCurrentPicture();
						if (mPictureList == null || mPictureList.size() <= 0) {
							finish();
						}
						showToast(getString(R.string.txt_image_deleted));
					}

					@Override
					public void onNoClick() {

					}
				});
			break;
			case R.id.btn_save_as:
				//--- Open file name dialog
				mCurrFileAction = R.id.btn_save_as;
				openDialog(H.DIALOG.FILE_NAME);
			break;

			}
	    }
	    
/////////////////////////////////////////////////////////////////////////////////////////////
/*         Private methods
/////////////////////////////////////////////////////////////////////////////////////////////*/
		private void switchMenu(int btnMenu) {
			// Clears the selection on the previous menu button before selecting the new one; with
			// the same id it is cleared and selected again, ending selected.
			View currBtn =  findViewById(mCurrMenu);
		    currBtn.setSelected(false);
		    currBtn =  findViewById(btnMenu);
		    currBtn.setSelected(true);
		    mCurrMenu = btnMenu;
		}

	    /**
	     * No-op when the filter is unchanged; otherwise the selection moves from the old filter's
	     * button to the new one. A value outside the five filters maps to the black and white
	     * button via getButtonIdByFilter.
	     */
	    private void switchFilter(int nFilter){
	    	if (nFilter != mCurrFilter){
			    View currBtn =  findViewById(getButtonIdByFilter(mCurrFilter));
			    currBtn.setSelected(false);

			    currBtn =  findViewById(getButtonIdByFilter(nFilter));
			    currBtn.setSelected(true);
			    mCurrFilter = nFilter;
	    	}
	    }

		@Override
		protected void onDetectFilter(Bitmap photo) {
			// Posted to the UI thread because it changes views; detection runs on a mutable
			// ARGB_8888 copy, so the bitmap passed in is not handed to filterdetect.
			runOnUiThread(new Runnable() {
	    		@Override
	    		public void run(){
        			Bitmap photoCopy = photo.copy(Bitmap.Config.ARGB_8888, true);
        			int filter = CameraView.filterdetect(photoCopy);
        			H.logD("Detected = " + filter);
        			switchFilter(filter);
                    VerticalSeekBar seekBar = (VerticalSeekBar) findViewById(R.id.contrast_bar);
                    seekBar.setOnSeekBarChangeListener(mSeekBarCallback);
                    // A detected photo starts over at DEFAULT_CONTRAST; the listener is attached
                    // before the progress is set, as in onCreate.
                    seekBar.setProgress(DEFAULT_CONTRAST);

                    PictureItem item = getCurrentItem();
                    if (item != null) {
                        item.init(filter, DEFAULT_CONTRAST);
                    }
	    		}
			});
		}

	/* On Swipe Screen
	 /*////////////////////////////////////////////////////////////////////////////////////////*/
		@Override
		protected void onStopSwipe(int direction) {

            // Only records the direction and asks about saving; the save dialog's handlers perform
            // the swipe afterwards.
            mSwipeDirection = direction;
            openDialog(H.DIALOG.SAVE);
	    }

	    private void resetEditing(){
	    	
	    	System.gc();
	    	
	    	// Brings editing state back to the start values and writes them to Session, so
	    	// onDrawPhoto for the next photo finds black and white at DEFAULT_CONTRAST.
	    	mSwipeDirection = NEXT;
	    	mCurrContrast = DEFAULT_CONTRAST;
	    	Session.setIntValue(this, Session.CURRENT_FILTER, H.VIEW_MODE.BLACK_WITE);
	    	Session.setIntValue(this, Session.CURRENT_CONTRAST, mCurrContrast);
	    	
	    	// switchFilter sets mCurrFilter and moves the selection to the black and white button.
	    	switchFilter(H.VIEW_MODE.BLACK_WITE);
	    	// The current item, if any, is reset to the same filter and contrast.
	    	PictureItem item = getCurrentItem();
	    	if (item != null){
				item.init(mCurrFilter, mCurrContrast);
			}

	    }

	    private void convertFilterTo(int nFilter){
	    	// Preview only: the item's filter is updated and a filtered bitmap is shown, but
	    	// nothing is written to disk.
	    	PictureItem currPicture = getCurrentItem();
	    	if (currPicture != null){

	    		
	    		currPicture.setFilter(nFilter);
	    		BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = true;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap photo = BitmapFactory.decodeFile(currPicture.getPath(), options);
		    		
		    	// Uses mCurrContrast, so switching filters keeps the contrast the user set.
		    	double  contrast = CameraView.getNativeContrast(mCurrContrast);
				switch(nFilter){
				case H.VIEW_MODE.BLACK_WITE:
					CameraView.toBalckWite(photo, contrast);
				break;
				case H.VIEW_MODE.SEPIA:
					CameraView.toSepia(photo, contrast);
				break;
				case H.VIEW_MODE.REDDISH:
					CameraView.toReddish(photo, contrast);
				break;
				case H.VIEW_MODE.GREENISH:
					CameraView.toGreenish(photo, contrast);
				break;
				case H.VIEW_MODE.BLUEISH:
					CameraView.toBlueish(photo, contrast);
				break;
				}
					
				updateCurrentView(photo);
	    	}
	    }

        /**
         * Apply current filter and save it to the picture file
         */
        private void applayFilter(){

            // Re-decodes the stored file, filters it with mCurrFilter and mCurrContrast, records
            // those on the item and overwrites the same path; the return of saveToFile is not
            // examined here.
            PictureItem currPicture = getCurrentItem();
            if (currPicture != null){

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap photo = BitmapFactory.decodeFile(currPicture.getPath(), options);

                double  contrast = CameraView.getNativeContrast(mCurrContrast);
                switch(mCurrFilter){
                    case H.VIEW_MODE.BLACK_WITE:
                        CameraView.toBalckWite(photo, contrast);
                        break;
                    case H.VIEW_MODE.SEPIA:
                        CameraView.toSepia(photo, contrast);
                        break;
                    case H.VIEW_MODE.REDDISH:
                        CameraView.toReddish(photo, contrast);
                        break;
                    case H.VIEW_MODE.GREENISH:
                        CameraView.toGreenish(photo, contrast);
                        break;
                    case H.VIEW_MODE.BLUEISH:
                        CameraView.toBlueish(photo, contrast);
                        break;
                }

                currPicture.init(mCurrFilter, mCurrContrast);
                FileManager.getInstance(this).saveToFile(photo, currPicture.getPath());

            }
        }

	    private String saveAsFilter(String newFileName){
            // Builds the same filtered bitmap as applayFilter but writes it to a path derived from
            // the new name; returns null when there is no current item or the write fails.
            PictureItem currPicture = getCurrentItem();

            String path = null;
            if (currPicture != null){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = true;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap photo = BitmapFactory.decodeFile(currPicture.getPath(), options);
			    		
		    	double  contrast = CameraView.getNativeContrast(mCurrContrast);
				switch(mCurrFilter){
				case H.VIEW_MODE.BLACK_WITE:
					CameraView.toBalckWite(photo, contrast);
				break;
				case H.VIEW_MODE.SEPIA:
					CameraView.toSepia(photo, contrast);
				break;
				case H.VIEW_MODE.REDDISH:
					CameraView.toReddish(photo, contrast);
				break;
				case H.VIEW_MODE.GREENISH:
					CameraView.toGreenish(photo, contrast);
				break;
				case H.VIEW_MODE.BLUEISH:
					CameraView.toBlueish(photo, contrast);
				break;
				}
				
				// The current item takes the filter and contrast of the copy just written.
				currPicture.init(mCurrFilter, mCurrContrast);
				FileManager fileManager  = FileManager.getInstance(this);
				// The new path is taken from the current path with the new name, and the original
				// file is left as it is. A failed write gives no path.
				path = fileManager.renameString(currPicture.getPath(), newFileName);
				if (fileManager.saveToFile(photo, path) == null)
					path = null;
		    }
			
		    return path;
	    }

	    private String getPath(Uri uri) {
	        // try to retrieve the image from the media store first
	        // this will only work for images selected from gallery
	        String[] projection = { MediaStore.Images.Media.DATA };
	        // Only content URIs from the media store give a cursor with a row and that column. For
	        // other URIs the caller falls back to uri.getPath().
	        Cursor cursor = managedQuery(uri, projection, null, null, null);
	        if( cursor != null ){
	            int column_index = cursor
	            .getColumnIndex(MediaStore.Images.Media.DATA);
	            // getColumnIndex returns -1 when the column is absent and moveToFirst is false on
	            // an empty cursor; both cases fall through to null.
	            if (column_index >= 0 && cursor.moveToFirst())
	                return cursor.getString(column_index);
	        }
	        return null;
	    }

	    private void importFile(String filePath) {
	    	// A null path throws junit's AssertionFailedError here instead of reaching new
	    	// File(null).
	    	Assert.assertNotNull(filePath);
            File file = new File(filePath);

            // A path that names no existing file is ignored without any message.
            if (file.exists()) {
                // Editing state is reset first, so the import below and the next drawn photo start
                // from black and white at DEFAULT_CONTRAST.
                resetEditing();
                VerticalSeekBar seekBar = (VerticalSeekBar) findViewById(R.id.contrast_bar);
                seekBar.setOnSeekBarChangeListener(mSeekBarCallback);
                seekBar.setProgress(DEFAULT_CONTRAST);
                Bitmap photo = H.getThumbmail(file, 800);


                double contrast = CameraView.getNativeContrast(mCurrContrast);
                // Imports are always stored already converted to black and white at the default
                // contrast, matching the state resetEditing set.
                CameraView.toBalckWite(photo, contrast);

                File newFile = FileManager.getInstance(this).saveToFile(photo, null);

                // The written file is added to the list, and index 0 is stored in Session.
                addCurrentPicture(newFile);

                Session.setIntValue(this, Session.CURRENT_INDEX, 0);

                PictureItem item = getCurrentItem();
                if (item != null) {
                    // The item is tagged with the filter and contrast the imported file was saved
                    // with.
                    item.init(H.VIEW_MODE.BLACK_WITE, DEFAULT_CONTRAST);
                }

            }
	    }

	    public void showAd() {
		    
	    	// Checks is_pro again, so calling this in a pro build does nothing.
	    	boolean isPro = getResources().getBoolean(R.bool.is_pro);
	    	if (!isPro){

                mInterstitialAd = new InterstitialAd(this, AD_ID);

                mInterstitialAd.setAdListener(new InterstitialAdListener() {

                        @Override
                        public void onAdLoaded(Ad arg0) {
                                // The ad is shown as soon as it loads, with no wait for user
                                // action.
                                mInterstitialAd.show();
                        }

                        @Override
                        public void onAdClicked(Ad arg0) {

                        }

                        @Override
                        public void onError(Ad arg0, AdError error) {
                                // Load failures are only logged; the editor works without the ad.
                                Log.e("ad", error.getErrorMessage());
                        }

                        @Override
                        public void onInterstitialDismissed(Ad arg0) {
                        }

                        @Override
                        public void onInterstitialDisplayed(Ad arg0) {
                                Log.e("ad", "displayed");
                        }

                        @Override
                        public void onLoggingImpression(Ad arg0) {

                        }

                });

                mInterstitialAd.loadAd();
		    }
    }
    
    /**
     * Maps a filter constant to its button id; any value outside the five cases, such as the -1
     * Session default, gets the black and white button.
     */
    private int getButtonIdByFilter(int nFilter){
            switch (nFilter){
            case H.VIEW_MODE.BLACK_WITE:
            	return R.id.black_wite_filter;
            case H.VIEW_MODE.SEPIA:
            	return R.id.sepia_filter;
            case H.VIEW_MODE.REDDISH:
            	return R.id.reddish_filter;
            case H.VIEW_MODE.GREENISH:
            	return R.id.greenish_filter;
            case H.VIEW_MODE.BLUEISH:
            	return R.id.blueish_filter;
            }
            
            return R.id.black_wite_filter;
    }
        
}
