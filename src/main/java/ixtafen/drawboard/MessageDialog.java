/*
 * Builds and shows an alert dialog from the constructor, with the message and an OK button, plus a
 * cancel button when withCancel is true. Each button calls the matching listener method if a
 * listener has been set by then.
 */
package ixtafen.drawboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message shown at once with a confirm button, and a cancel button when asked for.
 */
public class MessageDialog {

    public interface OnDialogListener {
        void onCancel();

        void onConfirm();
    }

    private OnDialogListener listener;

    public MessageDialog(Context context, String message, boolean withCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onConfirm();
                    }
                });
        // Without this button, onCancel is never called. Closing the dialog any other way calls
        // neither method.
        if (withCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onCancel();
                }
            });
        }
        builder.show();
    }

    public void setOnDialogListener(OnDialogListener listener) {
        this.listener = listener;
    }
}
