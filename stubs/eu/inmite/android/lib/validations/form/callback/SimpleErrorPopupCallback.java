// Stand-in for komensky's SimpleErrorPopupCallback (eu.inmite.android.lib.validations), written
// for this project: shows a failed check's message on its field as the TextView's error popup.
package eu.inmite.android.lib.validations.form.callback;

import android.content.Context;
import android.widget.TextView;

public class SimpleErrorPopupCallback {
	private final Context context;
	private final boolean focusOnError;

	/** focusOnError: the failed field also takes the focus. */
	public SimpleErrorPopupCallback(Context context, boolean focusOnError) {
		this.context = context;
		this.focusOnError = focusOnError;
	}

	public void showError(TextView view, int messageId) {
		if (focusOnError) {
			view.requestFocus();
		}
		view.setError(context.getString(messageId));
	}
}
