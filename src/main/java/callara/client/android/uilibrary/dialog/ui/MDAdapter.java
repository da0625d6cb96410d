package callara.client.android.uilibrary.dialog.ui;

/**
 * An adapter to your dialog.
 */
public interface MDAdapter {
    /**
     * Called so the adapter can reach the dialog that hosts it.
     */
    void setDialog(MaterialDialog dialog);
}
