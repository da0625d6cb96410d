/*
 * Feeds a list of image folders to a list view. setData swaps the list and setSelectIndex moves
 * the mark, and both trigger a redraw. Each row shows the folder's cover, using its thumbnail or
 * else the full path, then its name with the image count, and the indicator only on the row at the
 * selected index.
 */
package me.nereo.multiimageselector.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.entity.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dravidor.tools.client.android.R;

/**
 * The picker's folder list: cover, name with the image count, and a mark on the chosen folder.
 */
public class FolderAdapter extends BaseAdapter {

    private final Context mContext;
    private List<ImageFolder> mFolders = new ArrayList<ImageFolder>();
    /**
     * A position in the current list that setData does not reset. After a shorter list it can
     * point past the end, and then no row shows the mark.
     */
    private int mSelectIndex = 0;

    public FolderAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<ImageFolder> folders) {
        // The caller's list reference is kept, so later changes to it appear on the next redraw.
        // Null becomes an empty list so getCount and getView still work.
        mFolders = folders == null ? new ArrayList<ImageFolder>() : folders;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    public void setSelectIndex(int index) {
        mSelectIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFolders.size();
    }

    @Override
    public ImageFolder getItem(int position) {
        return mFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_folder, parent, false);
        }
        ImageFolder folder = getItem(position);
        SimpleDraweeView cover = (SimpleDraweeView) convertView.findViewById(R.id.cover);
        // A folder without a cover clears the image, so a recycled row doesn't keep showing
        // another folder's cover.
        cover.setImageURI(folder.cover == null ? null
                : Uri.fromFile(new File(folder.cover.thumb != null ? folder.cover.thumb : folder.cover.path)));
        ((TextView) convertView.findViewById(R.id.name)).setText(folder.name + " (" + folder.images.size() + ")");
        // INVISIBLE keeps the indicator's space, so marked and unmarked rows line up.
        convertView.findViewById(R.id.indicator).setVisibility(position == mSelectIndex ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
