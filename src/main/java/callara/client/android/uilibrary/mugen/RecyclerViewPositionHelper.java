/*
 * Reads positions straight from the RecyclerView's laid-out children rather than asking the layout
 * manager, so any layout manager works; child 0 and the last child stand for the first and last
 * visible items.
 */
package callara.client.android.uilibrary.mugen;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter positions of a RecyclerView's laid-out children, whatever its layout manager.
 */
class RecyclerViewPositionHelper {

    private final RecyclerView mRecyclerView;

    private RecyclerViewPositionHelper(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        return new RecyclerViewPositionHelper(recyclerView);
    }

    int getItemCount() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // No adapter counts as an empty list rather than failing.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    int findFirstVisibleItemPosition() {
        // With no children laid out, NO_POSITION (-1) comes back; a child whose adapter position
        // is still pending also gives NO_POSITION.
        return mRecyclerView.getChildCount() == 0 ? RecyclerView.NO_POSITION
                : mRecyclerView.getChildAdapterPosition(mRecyclerView.getChildAt(0));
    }

    int findLastVisibleItemPosition() {
        int count = mRecyclerView.getChildCount();
        return count == 0 ? RecyclerView.NO_POSITION
                : mRecyclerView.getChildAdapterPosition(mRecyclerView.getChildAt(count - 1));
    }
}
