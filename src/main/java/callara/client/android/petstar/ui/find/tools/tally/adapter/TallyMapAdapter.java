/*
 * Drives the chart tab's RecyclerView. Position 0 is a header showing the chosen period, the total
 * and a circle drawable built from the report beans, and each later position shows one
 * TallyReportBean's icon, name and amount. The caller supplies the header view through
 * setHeadViewHolder. setDateText, setTotalText and setData all write into that holder, so it must
 * be set before any of them is called.
 */
package callara.client.android.petstar.ui.find.tools.tally.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.petstar.MultiColorCircleDrawable;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.find.tools.tally.fragment.TallyDetailFragment;
import callara.client.android.petstar.ui.publicview.OnClickListener;

import java.util.ArrayList;
import java.util.List;

public class TallyMapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_LIST = 2;
    private TallyMapHeadHolder mTallyMapHeadHolder;
    private List<TallyReportBean> mTallyReportBeans = new ArrayList<>();
    private OnDateSelectListener mListener;

    private static int[] category_icon_resId = new int[]{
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

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        mListener = listener;
    }

    /**
     * Set the date listener before this call. The click handler is attached only if mListener is
     * already non-null, and nothing attaches it later. The header holder is created once here and
     * reused by onCreateViewHolder.
     */
    public void setHeadViewHolder(View headerView) {
        mTallyMapHeadHolder = new TallyMapHeadHolder(headerView);
        if (mListener != null) {
            mTallyMapHeadHolder.dateText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    mListener.onDateSelect();
                }
            });
        }
    }

    /**
     * Month 0 shows the year, a dash and a fixed label instead of a month number. Months 1 to 9
     * are zero-padded, so month 3 gives year-03 and month 11 gives year-11.
     */
    public void setDateText(int year, int month) {
        if (month == 0) {
            mTallyMapHeadHolder.dateText.setText(year + "-" + "全年");
        } else {
            mTallyMapHeadHolder.dateText.setText(year + "-" + (month < 10 ? "0" : "") + month);
        }
    }

    /**
     * Unlike the detail list, a space follows the ¥ sign here. The amount comes from
     * getMoneyFormatString applied to String.valueOf(money).
     */
    public void setTotalText(long money) {
        String total = "\u00A5 " + TallyDetailFragment.getMoneyFormatString(String.valueOf(money));
        mTallyMapHeadHolder.totalText.setText(total);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every header request returns the same holder built by the caller. This relies on only
        // position 0 having TYPE_HEAD, so there is at most one header row.
        return viewType == TYPE_HEAD ? mTallyMapHeadHolder
                : new TallyMapItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tally_map_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TallyMapHeadHolder) {
            TallyMapHeadHolder tallyMapHeadHolder = (TallyMapHeadHolder) holder;
            tallyMapHeadHolder.bindData(mTallyReportBeans);
        } else if (holder instanceof TallyMapItemHolder) {
            TallyMapItemHolder tallyMapItemHolder = (TallyMapItemHolder) holder;
            // Item rows are shifted by one to make room for the header, so position 1 binds bean
            // 0.
            tallyMapItemHolder.bindData(mTallyReportBeans.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // The + 1 counts the header, so an empty list still shows one row.
        return mTallyReportBeans.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_LIST;
    }

    /**
     * Keeps its own copy, so later additions or removals in the caller's list do not reach the
     * adapter, and null becomes an empty list. After the redraw, the header's bottom_line is
     * hidden when there are no beans and shown otherwise.
     */
    public void setData(List<TallyReportBean> tallyReportBeans) {
        if (tallyReportBeans == null) {
            mTallyReportBeans = new ArrayList<>();
        } else {
            mTallyReportBeans = new ArrayList<>(tallyReportBeans);
        }
        notifyDataSetChanged();
        mTallyMapHeadHolder.itemView.findViewById(R.id.bottom_line).setVisibility(mTallyReportBeans.size() ==0? View.GONE : View.VISIBLE);
    }

    /**
     * Its views are public so the adapter's setters can write the date and total text directly.
     */
    public static class TallyMapHeadHolder extends RecyclerView.ViewHolder {
        public View background;
        public TextView dateText;
        public TextView totalText;

        public TallyMapHeadHolder(View itemView) {
            super(itemView);

            background = itemView.findViewById(R.id.tally_map_background);

            dateText = (TextView) itemView.findViewById(R.id.date_text);
            totalText = (TextView) itemView.findViewById(R.id.total_text);

        }

        /**
         * On every bind, builds a new MultiColorCircleDrawable from the whole report list and sets
         * it as the header background.
         */
        public void bindData(List<TallyReportBean> data) {
            MultiColorCircleDrawable multiColorCircleDrawable = new MultiColorCircleDrawable(data);
            background.setBackgroundDrawable(multiColorCircleDrawable);
        }
    }

    public static class TallyMapItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        TextView percent;
        TextView money;

        public TallyMapItemHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.tally_title);
            percent = (TextView) itemView.findViewById(R.id.tally_percent);
            money = (TextView) itemView.findViewById(R.id.tally_money);
        }

        public void bindData(TallyReportBean tallyReportBean) {
            // Same 1-based icon mapping as the detail list. Non-positive values clear the icon.
            if (tallyReportBean.iconPosition > 0) {
                icon.setImageResource(category_icon_resId[(int) (tallyReportBean.iconPosition - 1)]);
            } else {
                icon.setImageDrawable(null);
            }
            name.setText(tallyReportBean.name);
            // The amount uses the same ¥ sign and spacing as the header total.
            money.setText("\u00A5 " + TallyDetailFragment.getMoneyFormatString(String.valueOf(tallyReportBean.money)));
        }
    }

    public interface OnDateSelectListener {
        public void onDateSelect();
    }
}
