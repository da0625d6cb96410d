package callara.client.android.uilibrary.dialog.ui;

/**
 * The built in themes for MaterialDialog.
 */
public enum Theme {
    /**
     * Selects light or dark colouring for a MaterialDialog.
     */
    LIGHT,
    DARK
}
