package nl.nl112.android.data;

/**
 * An action run by a button of a dialog built by DialogHelper.
 */
public interface DialogAction {
    void executeAction();
}
