package gt.appija.bwcamera;

import android.content.Context;

/**
 * Base for helpers that need a context, such as {@link FileManager}.
 */
public class Root {

	/**
	 * Held as given, so this helper keeps the context alive while it lives.
	 */
	private Context mContext;

	public Root(Context context) {
		mContext = context;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
