/*
 * Gives activities shared helpers for toasts and for three managed dialogs: processing, message
 * and confirm. openMsgDialog and openConfirmDialog store the header, message, icon type and click
 * callback in fields. openDialog then closes any open dialog and shows the new one on the UI
 * thread. The system builds each dialog once in onCreateDialog and refills it from those fields in
 * onPrepareDialog before every show, so the fields must be set before openDialog runs. The shown
 * dialog's id is kept in mCurrDialog, so closeDialog can dismiss it, and it survives recreation
 * through the saved-state bundle.
 */
package gt.appija.bwcamera;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import gt.appija.bwcamera.helper.H;
import gt.appija.bwcamera.helper.IClickDialog;

public class BaseActivity extends Activity {

	/* Dialog */
	// Reference on shown dialog:
	private int mCurrDialog;
	private Dialog mDialog = null;
	// Parameters dialog data:
	private String mDialogHeader;
	private String mDialogMessage;
	private int mDialogType;
	private IClickDialog mDialogClick;
	/**
	 * Bundle key for mCurrDialog across recreation.
	 */
	private static final String STATE_DIALOG = "STATE_DIALOG";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCurrDialog = -1;
		mDialogClick = null;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_DIALOG, mCurrDialog);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The system shows the managed dialog again after this, so closeDialog can still dismiss it.
		mCurrDialog = savedInstanceState.getInt(STATE_DIALOG, -1);
	}
	
	/**
	 * Called by the system only the first time an id is shown; the view is then reused, and an
	 * unknown id yields a null dialog.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        LayoutInflater inflater = getLayoutInflater();
        View layout = null;

        switch (id) {
	        case H.DIALOG.PROCESSING:
	        	layout = inflater.inflate(R.layout.dialog_progress,null); 
	        	dialog = new Dialog(this, R.style.CameffDialog);
				// Not cancelable, so the back key cannot close it; only closeDialog or a button
				// does.
				dialog.setCancelable(false);
				dialog.setContentView(layout); 
	        	break;
	        case H.DIALOG.MESSAGE:
	        	layout = inflater.inflate(R.layout.dialog_alert,null); 

	        	Button cmdOK = (Button)layout.findViewById(R.id.btn_ok);
	        	cmdOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing comes first because a click already runs on the UI thread, where
						// runOnUiThread runs at once. A callback that opens a new dialog would
						// have it dismissed if closeDialog ran after the callback.
						closeDialog();
						
						// The callback is read at click time, so it is whatever the last
						// openMsgDialog or openConfirmDialog stored.
						if(mDialogClick != null)
							mDialogClick.onYesClick();
					}
				});
	        	dialog = new Dialog(this, R.style.CameffDialog);
				dialog.setCancelable(false);
				dialog.setContentView(layout); 
	        	break;
	        case H.DIALOG.CONFIRM:
	        	layout = inflater.inflate(R.layout.dialog_confirm,null); 

	        	Button cmdYes = (Button)layout.findViewById(R.id.btn_yes);
	        	cmdYes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeDialog();
						
						if(mDialogClick != null)
							mDialogClick.onYesClick();
						
					}
				});
	        	Button cmdCancel = (Button)layout.findViewById(R.id.btn_cancel);
	        	// Cancel only closes; the stored callback is not invoked.
	        	cmdCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeDialog();
						
					}
				});
	        	dialog = new Dialog(this, R.style.CameffDialog);
				dialog.setCancelable(false);
				dialog.setContentView(layout); 
			break;
        }
        
        return dialog;
	}
	
	/**
	 * Runs before every show of a reused dialog, copying the current field values into its views.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case H.DIALOG.PROCESSING:
				((ProgressBar) dialog.findViewById(R.id.loading_progress)).setProgress(0);
				((ProgressBar) dialog.findViewById(R.id.loading_progress)).refreshDrawableState();
				((TextView) dialog.findViewById(R.id.dialog_text)).setText(R.string.txt_processing);
				break;
			case H.DIALOG.MESSAGE:
				TextView tvHeader = ((TextView)dialog.findViewById(R.id.dialog_header));
				TextView tvMsg = ((TextView)dialog.findViewById(R.id.dialog_text));
				
				// An empty header hides the header view; the header must not be null or this call
				// throws.
				if(mDialogHeader.equals(""))
					tvHeader.setVisibility(View.GONE);
				else{
					tvHeader.setText(mDialogHeader);
					tvHeader.setVisibility(View.VISIBLE);
				}
					
				tvMsg.setText(mDialogMessage);
				
				ImageView image = (ImageView)dialog.findViewById(R.id.dialog_image);

				// Any type other than WARNING gets the info icon.
				if(mDialogType != H.DIALOG_TYPE.WARNING)
					image.setImageResource(R.drawable.ico_info);
				else
					image.setImageResource(R.drawable.ico_warning);
				
				break;
			// Confirm uses only the message; header and type are ignored and the icon is always
			// the warning one.
			case H.DIALOG.CONFIRM:
				((TextView)dialog.findViewById(R.id.dialog_text)).setText(mDialogMessage);
				
				((ImageView)dialog.findViewById(R.id.dialog_image)).setImageResource(R.drawable.ico_warning);
				break;
		}
	}
	
	@SuppressWarnings("deprecation")
	protected void closeDialog() {
    	
    	// Does nothing when no dialog is recorded, so it may be called freely before opening
    	// another.
    	if(mCurrDialog >= 0){
    		dismissDialog(mCurrDialog);
    		mCurrDialog = -1;
    	}
    	
    	if(mDialog != null){
    		mDialog.dismiss();
    		mDialog = null;
    	}
    }
	
	protected void showToast(final String message, final int duration) {
	    // Posted to the UI thread so callers on worker threads can show toasts.
	    runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            Toast.makeText(BaseActivity.this, message, duration).show();
	        }
	    });
	}

	protected void showToast(final String message) {
	    showToast(message, Toast.LENGTH_SHORT);
	}
	
	/**
	 * A negative id only closes the current dialog.
	 */
	protected void openDialog(final int dialog)
	{        
        closeDialog();
        if(dialog >= 0)
        	runOnUiThread(new Runnable() {
        		public void run() {
        			// A dialog that an earlier call posted is shown only now, so it is closed here too.
        			closeDialog();
        			showDialog(dialog);
        			// Recorded after showing so that closeDialog and onSaveInstanceState see this
        			// id.
        			mCurrDialog = dialog;
        		}
        	});
    }
	
	/**
	 * Empty header, no callback, so the message dialog shows without a header and OK only closes.
	 */
	protected void openMsgDialog(String message, int type){
		mDialogHeader = "";
		mDialogClick = null;
		openMsgDialog("", message, type, null);
	}
	
	protected void openMsgDialog(String header, String message, int type){
		mDialogClick = null;
		openMsgDialog(header, message, type, null);
	}
	
	protected void openMsgDialog(String message, int type, IClickDialog click){
		mDialogHeader = "";
		openMsgDialog("", message, type, click);
	}
	
	/**
	 * Stores all fields read by onPrepareDialog and by the OK listener; a second call before the
	 * posted show runs overwrites them.
	 */
	protected void openMsgDialog(String header, String message, int type, IClickDialog click){
		mDialogClick = click;
		mDialogHeader = header;
		mDialogMessage = message;
		mDialogType = type;
		
    	openDialog(H.DIALOG.MESSAGE);
	}
	
	/**
	 * Header and type are left as they were; the confirm dialog does not read them.
	 */
	protected void openConfirmDialog(String message, IClickDialog click){
		
		mDialogClick = click;
		mDialogMessage = message;
		
		openDialog(H.DIALOG.CONFIRM);
	}
}
