package callara.client.android.uilibrary.dialog.ui;

/**
 * Gets the button type the user pressed
 */
public enum DialogAction {
    /**
     * Values identify which of the three dialog buttons was pressed.
     */
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
