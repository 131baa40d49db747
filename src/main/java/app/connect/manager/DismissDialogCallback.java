/*
 * When executed, finishes the owner's error resolution and then dismisses the dialog if it is
 * still showing. The dialog is the one ResolveErrorTask created for SERVICE_UPDATING.
 */
package app.connect.manager;

import android.app.Dialog;

public final class DismissDialogCallback extends CompletionCallback {

    public final Dialog dialog;

    public final ResolveErrorTask owner;

    public DismissDialogCallback(ResolveErrorTask owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void execute() {
        ErrorResolutionCallback.finishResolution(owner.callback);
        if (this.dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
