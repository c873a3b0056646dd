/*
 * Shows an alert dialog straight from the constructor, using the engine's context, with a text
 * field prefilled with the given name. OK passes the field's text to the listener; cancel only
 * dismisses.
 */
package com.renroro.paper.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.k3d.engine.Engine;
import com.renroro.paper.FirstRunScene;

/**
 * Asks for a name, prefilled with the current one; OK hands the text to the listener.
 */
public class NameInputDialog {

    public interface OnConfirmListener {
        void onConfirm(String name);
    }

    final FirstRunScene board;
    OnConfirmListener listener;

    public NameInputDialog(FirstRunScene board, String title, String name) {
        this.board = board;
        final EditText input = new EditText(Engine.getContext());
        input.setText(name);
        new AlertDialog.Builder(Engine.getContext())
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is read when OK is pressed, not when the dialog is built,
                        // so setting it after construction still works. With none set, OK only
                        // closes the dialog.
                        if (listener != null) listener.onConfirm(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }
}
