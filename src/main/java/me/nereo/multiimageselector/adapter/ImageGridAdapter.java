/*
 * Feeds a grid of square images sized to the screen. setItemSize turns a column count into a cell
 * size, and setData copies the image list. The select methods maintain a local list of marked
 * images that each redraw reads. Each cell loads the image's thumbnail, or the full file when
 * there is none, through Fresco and decodes it at the cell size. A tap on the check mark changes
 * nothing here: it passes the cell's image to the fragment. The marks change only through select,
 * unSelect or setDefaultSelected.
 */
package me.nereo.multiimageselector.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.library.entity.Image;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multiimageselector.MultiImageSelectorFragment;

import dravidor.tools.client.android.R;

/**
 * The picker's image grid: square cells, and in multi mode a check mark that selects through the
 * fragment, which keeps the selection and its limit.
 */
public class ImageGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final MultiImageSelectorFragment mFragment;
    private boolean mShowSelectIndicator = true;
    private ArrayList<Image> mImages = new ArrayList<Image>();
    /**
     * Membership goes through contains and remove, so whether two Image objects for one file count
     * as the same depends on Image.equals.
     */
    private final List<Image> mSelectedImages = new ArrayList<Image>();
    /**
     * Zero until setItemSize runs; until then cells get zero-by-zero layout params and images load
     * without resize options.
     */
    private int mItemSize;

    public ImageGridAdapter(Context context, MultiImageSelectorFragment fragment) {
        mContext = context;
        mFragment = fragment;
    }

    public void showSelectIndicator(boolean show) {
        mShowSelectIndicator = show;
    }

    /**
     * @param numColumns the grid's column count; a cell is the screen width divided by it
     */
    public void setItemSize(int numColumns) {
        // Integer division drops the remainder. A 1080-pixel screen gives 270 for 4 columns, and
        // 154 for 7 columns with 2 pixels left over. A column count of zero throws
        // ArithmeticException.
        mItemSize = ScreenUtils.getScreenWidth(mContext) / numColumns;
        notifyDataSetChanged();
    }

    public void setData(List<Image> images) {
        // Copied, so later changes to the caller's list don't reach the grid until the next
        // setData.
        mImages = images == null ? new ArrayList<Image>() : new ArrayList<Image>(images);
        notifyDataSetChanged();
    }

    /**
     * An ArrayList, as the preview screen reads it back.
     */
    public List<Image> getData() {
        // Returns the internal list itself, so changes made through it appear on the next redraw.
        return mImages;
    }

    /**
     * Marks these images (none for null) as the selection.
     */
    public void setDefaultSelected(List<Image> images) {
        mSelectedImages.clear();
        if (images != null) {
            mSelectedImages.addAll(images);
        }
        notifyDataSetChanged();
    }

    public void select(Image image) {
        // Checking first means selecting twice leaves only one entry; the redraw happens either
        // way.
        if (!mSelectedImages.contains(image)) {
            mSelectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    public void unSelect(Image image) {
        // Removes only the first equal entry. setDefaultSelected keeps whatever the given list
        // holds, duplicates included.
        mSelectedImages.remove(image);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Image getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_image, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind so recycled views also pick up a cell size changed since they were
        // created.
        convertView.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));

        Image image = getItem(position);
        // Refreshed on each bind so the check-mark listener, created once per view, reports the
        // image shown now rather than the one the view first held.
        holder.image = image;
        // a large photo shows as the upright thumbnail the gallery query made for it
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(
                Uri.fromFile(new File(image.thumb != null ? image.thumb : image.path)));
        if (mItemSize > 0) {
            // Without a size, the image would be decoded at its full resolution for a small cell.
            request.setResizeOptions(new ResizeOptions(mItemSize, mItemSize));
        }
        // Passing the old controller lets Fresco reuse it for the recycled view.
        holder.picture.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(holder.picture.getController()).setImageRequest(request.build()).build());
        // GONE when the indicator is turned off, so the check mark takes no space and gets no
        // taps.
        holder.indicator.setVisibility(mShowSelectIndicator ? View.VISIBLE : View.GONE);
        holder.indicator.setImageResource(mSelectedImages.contains(image)
                ? R.drawable.preview_image_selection : R.drawable.preview_image_unselection);
        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView picture;
        ImageView indicator;
        Image image;

        ViewHolder(View view) {
            picture = (SimpleDraweeView) view.findViewById(R.id.image);
            indicator = (ImageView) view.findViewById(R.id.checkmark);
            // One listener per view, which reads the holder's current image at the moment of the
            // tap.
            indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.selectImageFromGrid(image, false);
                }
            });
        }
    }
}
