/*
 * Builds and shows alert dialogs on an activity: one with a single button, and one with yes and no
 * buttons that run the given actions.
 */
package nl.nl112.android.data;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogHelper {

    public static void showDialog(Activity activity, String title, String message, String button) {
        // With a null listener the button only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }

    public static void showDialogYesNo(Activity activity, String title, String message, String yes, String no, DialogAction onYes, DialogAction onNo) {
        // Back or an outside tap cancels the dialog without running onYes or onNo.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes, (dialog, which) -> onYes.executeAction())
                .setNegativeButton(no, (dialog, which) -> onNo.executeAction())
                .show();
    }
}
