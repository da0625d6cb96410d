/*
 * Chooses, by the declared type of the list at compile time, which attacher class wraps that list
 * together with the callbacks.
 */
package callara.client.android.uilibrary.mugen;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Picks the attacher for a list; call start() on it to begin watching.
 */
public class Mugen {

    /**
     * Each call builds a new attacher object; nothing is cached per list.
     */
    public static BaseAttacher with(RecyclerView recyclerView, MugenCallbacks callbacks) {
        return new RecyclerViewAttacher(recyclerView, callbacks);
    }

    public static BaseAttacher with(AbsListView absListView, MugenCallbacks callbacks) {
        return new AbsListViewAttacher(absListView, callbacks);
    }

    /**
     * Overload resolution is static, so a list held in a variable of another type goes to the
     * overload for that type.
     */
    public static BaseAttacher with(StickyListHeadersListView stickyListHeadersListView, MugenCallbacks callbacks) {
        return new StickyListHeadersListViewAttacher(stickyListHeadersListView, callbacks);
    }
}
