package callara.client.android.uilibrary.headerrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter with an optional header row before the items and an optional footer row
 * after them. Adapter positions count the header: with a header, item i sits at position i + 1.
 * Subclasses that return their own item view types must keep clear of the negative header and
 * footer types.
 */
public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F>
        extends RecyclerView.Adapter<VH> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = -2;
    private static final int TYPE_FOOTER = -3;

    private H mHeader;
    private List<T> mItems;
    private F mFooter;

    @Override
    public int getItemCount() {
        int count = mItems == null ? 0 : mItems.size();
        if (mHeader != null) {
            count++;
        }
        if (mFooter != null) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, position);
        } else if (isFooterPosition(position)) {
            onBindFooterViewHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(VH holder, int position);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    protected abstract void onBindFooterViewHolder(VH holder, int position);

    public boolean isHeaderPosition(int position) {
        return mHeader != null && position == 0;
    }

    public boolean isFooterPosition(int position) {
        return mFooter != null && position == getItemCount() - 1;
    }

    /**
     * The item at an adapter position, or null at the header, the footer or outside the list
     * (RecyclerView.NO_POSITION included).
     */
    public T getItem(int position) {
        int index = mHeader != null ? position - 1 : position;
        if (mItems == null || index < 0 || index >= mItems.size()) {
            return null;
        }
        return mItems.get(index);
    }

    public H getHeader() {
        return mHeader;
    }

    public void setHeader(H header) {
        mHeader = header;
    }

    public void setItems(List<T> items) {
        mItems = items;
    }

    public F getFooter() {
        return mFooter;
    }

    public void setFooter(F footer) {
        mFooter = footer;
    }
}
