package callara.client.android.uilibrary.listviewfilter;

/**
 * Told which section the finger is on in an IndexBarView.
 */
public interface IIndexBarFilter {

    /**
     * @param sideIndexY  the touch y, in the coordinates of the list that passed the event on
     * @param position    the list position where the section starts
     * @param previewText the section's text
     */
    void filterList(float sideIndexY, int position, String previewText);
}
