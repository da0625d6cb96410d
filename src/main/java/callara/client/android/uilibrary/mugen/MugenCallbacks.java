package callara.client.android.uilibrary.mugen;

/**
 * What an attacher asks of the list's owner.
 */
public interface MugenCallbacks {

    /**
     * The list has been scrolled near its end: load the next page.
     */
    void onLoadMore();

    /**
     * While true, the attacher asks for no more.
     */
    boolean isLoading();
}
