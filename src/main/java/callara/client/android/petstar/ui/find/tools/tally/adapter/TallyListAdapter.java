/*
 * Feeds the tally detail RecyclerView through HeaderRecyclerViewAdapter. The header is a white
 * 48dp spacer, each TallyBean gets one row, and the footer is a load-more view supplied by the
 * caller. There are three row types: TallyMoneyHolder draws total rows as a date label plus a
 * name, and TallyItemHolder draws entry rows from one of two layouts depending on whether there is
 * a note. addData, addTally and deleteTally each copy the current list, change the copy, pass it
 * to setItems and redraw everything. Long-pressing an entry hands its bean to
 * OnTallyAdapterListener, and tapping its picture opens ShowImagesActivity.
 */
package callara.client.android.petstar.ui.find.tools.tally.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.ShowImagesActivity;
import callara.client.android.petstar.ui.find.tools.tally.fragment.TallyDetailFragment;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.UriUtils;
import callara.client.android.utils.java.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class TallyListAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, TallyBean, Object> {
    private List<TallyBean> mTallyBeans = new ArrayList<>();
    private RecyclerView.ViewHolder mLoadMoreViewHolder;
    public OnTallyAdapterListener mOnTallyAdapterListener;
    /**
     * Lists the category icons in order. A bean's iconPosition selects entry iconPosition - 1, so
     * the valid positions run from 1 to 14.
     */
    private int[] category_icon_resId = new int[]{
            R.drawable.tally_category_icon_1,
            R.drawable.tally_category_icon_2,
            R.drawable.tally_category_icon_3,
            R.drawable.tally_category_icon_4,
            R.drawable.tally_category_icon_5,
            R.drawable.tally_category_icon_6,
            R.drawable.tally_category_icon_7,
            R.drawable.tally_category_icon_8,
            R.drawable.tally_category_icon_9,
            R.drawable.tally_category_icon_10,
            R.drawable.tally_category_icon_11,
            R.drawable.tally_category_icon_12,
            R.drawable.tally_category_icon_13,
            R.drawable.tally_category_icon_14
    };
    /**
     * Call this before the footer is created, because onCreateFooterViewHolder returns this single
     * holder and never builds one. The view is given full width and wrap-content height.
     */
    public void setLoadMoreView(View loadMoreView) {
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        mLoadMoreViewHolder = new RecyclerView.ViewHolder(loadMoreView) {
        };
    }

    public void setOnTallyAdapterListener(OnTallyAdapterListener onTallyAdapterListener) {
        mOnTallyAdapterListener = onTallyAdapterListener;
    }

    /**
     * Header and footer positions keep the base class's types. Entry rows check isTotal first, so
     * a total bean is type 1 even if it has a note. Otherwise a bean with a note is type 2 and one
     * without is type 3.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            type = super.getItemViewType(position);
        } else {
            TallyBean tallyBean = getItem(position);
            if (tallyBean.isTotal()) {
                type = 1;
            } else if (tallyBean.hasNote()) {
                type = 2;
            } else {
                type = 3;
            }
        }
        return type;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return create48dpEmptyView(parent);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the total row. Types 2 and 3 both use TallyItemHolder, with the note
        // layout and the no-content layout respectively.
        return viewType == 1 ? new TallyMoneyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tally_money_item, parent, false))
                : viewType == 2 ? new TallyItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tally_list_item, parent, false))
                : new TallyItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tally_list_item_no_content, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return mLoadMoreViewHolder;
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Binding chooses by holder class rather than view type, because types 2 and 3 both produce
     * TallyItemHolder.
     */
    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        TallyBean tallyBean = getItem(position);
        if (holder instanceof TallyItemHolder) {
            TallyItemHolder tallyItemHolder = (TallyItemHolder) holder;
            tallyItemHolder.bindData(tallyBean);
        } else if (holder instanceof TallyMoneyHolder) {
            TallyMoneyHolder moneyHolder = (TallyMoneyHolder) holder;
            moneyHolder.bindData(tallyBean);
        }
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Each change builds a new list and swaps it in as the items, then redraws the whole list. A
     * null argument only triggers the redraw.
     */
    public void addData(List<TallyBean> tallyBeans) {
        final List<TallyBean> newTallyBeans;
        if (mTallyBeans == null) {
            newTallyBeans = new ArrayList<>();
        } else {
            newTallyBeans = new ArrayList<>(mTallyBeans);
        }
        if (tallyBeans != null) {
            newTallyBeans.addAll(tallyBeans);
        }
        mTallyBeans = newTallyBeans;
        setItems(mTallyBeans);
        notifyDataSetChanged();
    }


    /**
     * Appends one bean to the end of a copy of the list. A null bean leaves the items as they
     * were, but the list is still redrawn.
     */
    public void addTally(TallyBean tallyBean) {
        final List<TallyBean> newTallyBeans;
        if (mTallyBeans == null) {
            newTallyBeans = new ArrayList<>();
        } else {
            newTallyBeans = new ArrayList<>(mTallyBeans);
        }
        if (tallyBean != null) {
            newTallyBeans.add(tallyBean);
        }
        mTallyBeans = newTallyBeans;
        setItems(mTallyBeans);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first bean whose tallybookId equals tallyId, so later beans with the same
     * id stay. If nothing matches, the copy is swapped in unchanged and the list is still redrawn.
     */
    public void deleteTally(long tallyId) {
        final List<TallyBean> newTallyBeans;
        if (mTallyBeans == null) {
            newTallyBeans = new ArrayList<>();
        } else {
            newTallyBeans = new ArrayList<>(mTallyBeans);
        }
        Iterator<TallyBean> newTallyBeanIterator = newTallyBeans.iterator();

        while (newTallyBeanIterator.hasNext()) {
            TallyBean tallyBean = newTallyBeanIterator.next();
            if (tallyBean.tallybookId == tallyId) {
                newTallyBeanIterator.remove();
                break;
            }
        }
        mTallyBeans = newTallyBeans;
        setItems(mTallyBeans);
        notifyDataSetChanged();
    }

    private int getPosition() {
        return 0;
    }

    /**
     * Both listeners are set once per holder and read the tallyBean field when the event fires.
     * After recycling, they act on whichever bean bindData stored last.
     */
    public class TallyItemHolder extends RecyclerView.ViewHolder {
        private TextView tallyText;
        private TextView tallyNote;
        private SimpleDraweeView icon;
        private SimpleDraweeView pic;
        private TallyBean tallyBean;
        private RelativeLayout mPicLayout;

        public TallyItemHolder(View itemView) {
            super(itemView);
            tallyText = (TextView) itemView.findViewById(R.id.tally_text);
            tallyNote = (TextView) itemView.findViewById(R.id.tally_note);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            pic = (SimpleDraweeView) itemView.findViewById(R.id.tally_pic);
            mPicLayout = (RelativeLayout) itemView.findViewById(R.id.tally_pic_layout);
            mPicLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // Casts the row's context to Activity, so the list must be built with an
                    // Activity context.
                    ShowImagesActivity.launch((Activity)itemView.getContext(),tallyBean.url);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null != mOnTallyAdapterListener) {
                        mOnTallyAdapterListener.onClickDelete(tallyBean);
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }

        public void bindData(TallyBean tallyBean) {
            this.tallyBean = tallyBean;
            // The text is the name, two spaces, then the ¥ sign and the money formatted by
            // TallyDetailFragment.getMoneyFormatString from String.valueOf(money).
            tallyText.setText(tallyBean.name + "  \u00a5" + TallyDetailFragment.getMoneyFormatString(String.valueOf(tallyBean.money)));
            // iconPosition starts at 1: 1 maps to icon_1 and 14 to icon_14. A value of 0 or below
            // clears the icon the recycled view may still show. A value above 14 throws.
            if (tallyBean.iconPosition > 0) {
                icon.setImageResource(category_icon_resId[(int) (tallyBean.iconPosition - 1)]);
            } else {
                icon.setImageDrawable(null);
            }

            // The picture area is hidden with INVISIBLE rather than GONE, so it keeps its space
            // and the row layout stays the same with or without a picture.
            if (!TextUtils.isEmpty(tallyBean.url)) {
                mPicLayout.setVisibility(View.VISIBLE);
                pic.setImageURI(UriUtils.parseUri(tallyBean.url));
            } else {
                mPicLayout.setVisibility(View.INVISIBLE);
            }

            // Only note rows, which are type 2, set the note text. Rows without a note come from
            // the no-content layout.
            if (tallyBean.hasNote()) {
                tallyNote.setText(tallyBean.content);
            }
        }
    }

    /**
     * Builds the header spacer as a plain white view at full width, with its height from
     * ScreenUtils.dp2px for 48. onBindHeaderViewHolder leaves it untouched.
     */
    public RecyclerView.ViewHolder create48dpEmptyView(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(parent.getContext(), 48)));
        view.setBackgroundColor(Color.WHITE);

        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * This holder is static, so it keeps no reference to the adapter. It labels a total row with
     * its name and a date taken from createTime in the device's default time zone.
     */
    public static class TallyMoneyHolder extends RecyclerView.ViewHolder {
        private TextView tallyText;
        private TextView tallyDate;
        private View dateIcon;

        public TallyMoneyHolder(View itemView) {
            super(itemView);
            tallyText = (TextView) itemView.findViewById(R.id.text);
            dateIcon = itemView.findViewById(R.id.date_icon);
            tallyDate = (TextView) itemView.findViewById(R.id.date_text);
        }

        public void bindData(TallyBean tallyBean) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(tallyBean.createTime);
            // The dot is reset to grey on every bind because a recycled holder may still carry the
            // blue dot set for today's row below.
            dateIcon.setBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.corners_point_gray));
            if (tallyBean.isDisplayYear()) {
                // Calendar.MONTH is zero-based, hence the + 1. A createTime on day 5 of the third
                // month gives the year, a line break, then 3-5, and neither part is zero-padded.
                tallyDate.setText(calendar.get(Calendar.YEAR) + "\n" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
                tallyDate.setTextColor(0xff999999);
            } else {
                // Without the year, today shows a fixed string in blue with the blue dot, and
                // yesterday shows another fixed string in grey. Any other day shows month-day in
                // grey, for example 12-31.
                if (DateUtils.isSameDay(DateUtils.now().getTime(), tallyBean.createTime)) {
                    tallyDate.setText(PetStringUtil.getString(R.string.pet_text_624));
                    tallyDate.setTextColor(0xff507daf);
                    dateIcon.setBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.corners_point_gray_blue));
                } else if (DateUtils.isYesToday(tallyBean.createTime)) {
                    tallyDate.setText(PetStringUtil.getString(R.string.pet_text_10));
                    tallyDate.setTextColor(0xff999999);
                } else {
                    tallyDate.setText((calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
                    tallyDate.setTextColor(0xff999999);
                }
            }
            tallyText.setText(tallyBean.name);
        }
    }

    public interface OnTallyAdapterListener {
        void onClickDelete(TallyBean tallyBean);
    }
}
