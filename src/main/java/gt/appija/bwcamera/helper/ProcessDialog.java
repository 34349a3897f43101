package gt.appija.bwcamera.helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Progress dialog that runs a task in a background thread and closes when it ends.
 */
public class ProcessDialog extends DialogFragment {

    private String mMessage;

    /**
     * Set message for process dialog
     * @param message - Message for showing
     *
     * @return - object of this dialog
     */
    public ProcessDialog setMessage(String message) {
        // Returns this so calls can be chained, for example new
        // ProcessDialog().setMessage(m).show(...).
        mMessage = message;
        return this;
    }

    /**
     * Create the view of this dialog
     * @param savedInstanceState - Bundle
     *
     * @return - Dialog object
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // show(fragmentManager, callback) keeps this fragment across a restart, and mMessage with it.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(mMessage);
        return dialog;
    }

    /**
     * This Activity have a reference to this dialog
     * @param activity - Activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Do when dismiss
     * @param dialog - Dialog
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dialog of a restarted activity is closed late, after the kept fragment has shown its
        // new one; only the dialog on screen closes the fragment.
        if (dialog == getDialog())
            super.onDismiss(dialog);
    }

    public void show(FragmentManager fragmentManager, final IProcessing callback) {
        // Kept across a restart of the activity, so the handler below dismisses the dialog on screen
        // and the recreated dialog keeps its message.
        setRetainInstance(true);
        // Shows the dialog before the work starts, so the progress is visible while the task runs.
        show(fragmentManager, "processDialog");
        // A Handler created with no Looper binds to the calling thread. show must be called on the
        // UI thread so onStop and dismiss run there.
        final Handler endProcessing = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // onStop runs before the dialog closes, on the Handler's thread.
                callback.onStop();
                Dialog dialog = ProcessDialog.this.getDialog();
                // Checking the dialog first avoids dismissing a dialog that is already gone or was
                // never shown.
                if (dialog != null && dialog.isShowing())
                    ProcessDialog.this.dismiss();
            }
        };
        // onRun runs off the UI thread, so it must not touch views.
        new Thread(new Runnable() {

            @Override
            public void run() {
                callback.onRun();
                // Sent even if onRun returns early. If onRun throws, no message is sent and the
                // dialog stays open.
                endProcessing.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * The two steps of a background task: onRun does the work, and onStop runs after it.
     */
    public interface IProcessing {
        /**
         * This call in end of process. When finished we close this window and return to caller.
         */
        public void onStop();

        /**
         * This method called for main processing
         */
        public void onRun();
    }
}
