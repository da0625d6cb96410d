/*
 * Shows account-book entries page by page, with a date row inserted above each day's entries and a
 * heading with the year total for the year of the first fully visible row. Once the category
 * request answers, a PageDataLoader asks TallyController for pages. mLoadDataListener gathers the
 * pages into mTallyBeans, and when a load completes getDateTallyList rebuilds the adapter's rows
 * from them. Deleting an entry removes it from mTallyBeans at once and keeps it in
 * mDeleteTallyBeans; their amounts are subtracted from the day and year totals shown until the
 * next first-page load clears them. The mLast fields carry running state through getDateTallyList
 * and into createDateTallyBean.
 */
package callara.client.android.petstar.ui.find.tools.tally.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.TallyListBean;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.find.tools.tally.TallyMainActivity;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.find.tools.tally.adapter.TallyListAdapter;
import callara.client.android.uilibrary.dialog.ui.MaterialDialog;
import callara.client.android.uilibrary.drawable.LineDrawable;
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TallyDetailFragment extends PetstarFragment {
    private RecyclerView mRecyclerView;
    private TallyListAdapter mAdapter;
    private TextView mYearTotalTitle;
    private TextView mYearTotal;
    private List<TallyBean> mTallyBeans = new ArrayList<TallyBean>();
    private List<TallyBean> mDeleteTallyBeans = new ArrayList<TallyBean>();
    private PageDataLoader<TallyListBean> mTallyLoader;
    public static TallyDetailFragment newInstance() {
        return new TallyDetailFragment();
    }

    /**
     * Treats the value as a count of hundredths and puts the decimal point before its last two
     * digits, padding short values: "5" gives "0.05", "42" gives "0.42", "12345" gives "123.45",
     * and null or empty gives "0.00".
     */
    public static String getMoneyFormatString(String value) {
        if (TextUtils.isEmpty(value)) {
            return "0.00";
        } else if (value.length() == 1) {
            return "0.0" + value;
        } else if (value.length() == 2) {
            return "0." + value;
        }  else {
            return value.substring(0, value.length() - 2) + "." + value.substring(value.length() - 2, value.length());
        }
    }

    public TallyDetailFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragement_tally_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.tally_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setBackgroundDrawable(new LineDrawable(getContext()));

        mYearTotal = (TextView) view.findViewById(R.id.tally_year_total);
        mYearTotalTitle = (TextView) view.findViewById(R.id.tally_year_total_title);

        LoadMoreView loadMoreView = new LoadMoreView(getActivity());
        loadMoreView.setVisibility(View.GONE);
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);

        // The adapter gets placeholder header and footer objects, so some positions are not
        // entries; deleteTally and refreshYearTotal skip them with isHeaderPosition and
        // isFooterPosition. The items start as the raw mTallyBeans list and are replaced by the
        // dated list after each completed load.
        mAdapter = new TallyListAdapter();
        mAdapter.setLoadMoreView(loadMoreView);
        mAdapter.setHeader(new Object());
        mAdapter.setItems(mTallyBeans);
        mAdapter.setFooter(new Object());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnTallyAdapterListener(new TallyListAdapter.OnTallyAdapterListener() {
            @Override
            public void onClickDelete(TallyBean tallyBean) {
                showDeleteDialog(tallyBean);
            }
        });

        // Every scroll calls refreshYearTotal without force, which returns early while the
        // heading's year is unchanged. The last constructor argument is 5 on Wi-Fi and 2
        // otherwise.
        mTallyLoader = new PageDataLoader<TallyListBean>(mRecyclerView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                refreshYearTotal(false);
            }
        }, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<TallyListBean> delegateListener, boolean isUserRefreshing,
                                               long pageNextNo, int pageNum, int pageSize) {
                // The first page passes the loader's pageSize and pageNum through, with 20 as the
                // third argument, the same value the next-page call uses.
                TallyController.getInstance().getTallybookList(pageSize, pageNum, 20, delegateListener);
            }

            @Override
            protected void onLoadNextPageData(Listener<TallyListBean> delegateListener, long pageNextNo,
                                              int pageNum, int pageSize) {
                // The next page starts right after the entries held, which local deletions leave
                // fewer than the pages loaded: a page of one numbered past that count.
                TallyController.getInstance().getTallybookList(1, mTallyBeans.size() + 1, 20, delegateListener);
            }
        };
        mTallyLoader.setDepositLoadMoreView(loadMoreView);
        mTallyLoader.setDepositLoadingView(loadingView);
        mTallyLoader.setDelegateLoadListener(mLoadDataListener);
        mTallyLoader.setLoadMoreEnabled(true);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The list's first load is started only from this request's onNext, so it waits for the
        // categories; the result itself is not read here. That first load allows cached data.
        TallyController.getInstance().getAllCategory(new Listener<LinkedList<TallyCategoryBean>>() {
            @Override
            public void onNext(Controller controller, LinkedList<TallyCategoryBean> result, Object... extras) {
                super.onNext(controller, result, extras);
                loadFirstPageData(true);
            }
        });
    }

    /**
     * needCache false, as after a failed delete or a returned add screen, makes the loader skip
     * cached data.
     */
    private void loadFirstPageData(boolean needCache) {
        mTallyLoader.loadFirstPageData(needCache);
    }

    public void showDeleteDialog(final TallyBean tallyBean) {
        // The dialog lists a single item, so any selection confirms the delete.
        new MaterialDialog.Builder(getActivity())
                .items(PetStringUtil.getString(R.string.pet_text_48))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The entry is removed locally before the store call returns. A failed
                        // delete shows a toast and reloads the list, which restores the entry.
                        deleteTally(tallyBean);
                        TallyController.getInstance().delTally(tallyBean, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean result, Object... extras) {
                                super.onNext(controller, result, extras);
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                super.onError(controller, e);
                                ToastUtils.show(getContext(), e.getDetail());
                                loadFirstPageData(false);
                            }
                        });
                    }
                })
                .show();
    }

    private void deleteTally(TallyBean tallyBean) {
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (!mAdapter.isFooterPosition(i) && !mAdapter.isHeaderPosition(i)) {
                TallyBean item = mAdapter.getItem(i);
                if (item.tallybookId == tallyBean.tallybookId) {
                    int deletePosition = i;
                    if (mAdapter.getItem(deletePosition - 1).isTotal() && !mAdapter.isFooterPosition(deletePosition + 1)) {
                        if (mAdapter.getItem(deletePosition + 1).isTotal()) {

                        }
                    }
                    break;
                }
                if (item.isTotal()) {

                }
            }
        }


        // Only the first entry with the same tallybookId moves to mDeleteTallyBeans. The break
        // also ends the for-each right after the removal, since stepping on would throw
        // ConcurrentModificationException.
        for (TallyBean item : mTallyBeans) {
            if (item.tallybookId == tallyBean.tallybookId) {
                mTallyBeans.remove(item);
                mDeleteTallyBeans.add(item);
                break;
            }
        }
        // Date rows are rebuilt from the shorter list, so their day totals, which subtract
        // mDeleteTallyBeans, reflect the deletion. The forced refresh recomputes the heading even
        // when the year is unchanged, and shows the no-data view once the header is followed
        // directly by the footer.
        mAdapter.setItems(getDateTallyList(mTallyBeans));
        mAdapter.notifyDataSetChanged();

        refreshYearTotal(true);
    }

    /**
     * A first-page result replaces all entries and forgets local deletions, so totals are no
     * longer reduced by them; later pages are appended.
     */
    private Listener<TallyListBean> mLoadDataListener = new Listener<TallyListBean>() {
        @Override
        public void onNext(Controller controller, TallyListBean result, Object... extras) {
            super.onNext(controller, result, extras);
            if (result != null) {
                if (mTallyLoader.isLoadFirstData()) {
                    mTallyBeans.clear();
                    mDeleteTallyBeans.clear();
                }

                if (result.tallybooks != null && !result.tallybooks.isEmpty()) {
                    mTallyBeans.addAll(result.tallybooks);
                }

                // Only on the first page is the heading set here, forced, from the first entry,
                // before any rows are built.
                if (mTallyLoader.isLoadFirstData() && mTallyBeans.size() > 0) {
                    TallyBean tallyBean = mTallyBeans.get(0);
                    refreshYearTotal(tallyBean, true);
                }

                // An empty or missing page turns load-more off; a page with entries keeps it on.
                if (result.tallybooks != null && !result.tallybooks.isEmpty()) {
                    mTallyLoader.setLoadMoreEnabled(true);
                } else {
                    mTallyLoader.setLoadMoreEnabled(false);
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            if (mTallyBeans.isEmpty()) {
                mTallyLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_913));
            } else {
                mAdapter.setItems(getDateTallyList(mTallyBeans));
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            super.onError(controller, e);

            // With nothing loaded the whole list shows the failure view; with entries already
            // shown they stay and only a toast appears.
            if (mTallyBeans.isEmpty()) {
                mTallyLoader.setUILoadFail();
            } else {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }
    };

    /**
     * Running state for getDateTallyList and createDateTallyBean. Each call resets mLastTimeMills
     * and mLastYear, but mLastYearTotal and mLastDayTotal keep their values from the previous call
     * until a non-zero total replaces them. The start value 2016 is overwritten before it is read.
     */
    long mLastTimeMills = 0;
    long mLastYear = 2016;
    long mLastYearTotal = 0;
    long mLastDayTotal = 0;
    /**
     * Returns a new list with a date row before each run of adjacent entries that fall on the same
     * day; a day that recurs later gets another row. Zero dayTotal and yearTotal values are filled
     * in from the last non-zero ones seen, which changes the passed beans themselves.
     */
    public List<TallyBean> getDateTallyList(List<TallyBean> data) {
        mLastTimeMills = 0;
        mLastYear = TimeUtils.getYear(System.currentTimeMillis());

        List<TallyBean> newData = new ArrayList<TallyBean>(data);
        List<TallyBean> dateData = new ArrayList<TallyBean>();
        for (int index = 0; index < data.size(); index++) {
            TallyBean tallyBean = data.get(index);
            if (!DateUtils.isSameDay(mLastTimeMills, tallyBean.createTime)) {
                // Built before mLastYear moves to this entry's year, so isDisplayYear is true
                // where the year differs from the previous day's, or, for the first day, from the
                // current year.
                TallyBean dateBean = createDateTallyBean(index, tallyBean);

                dateData.add(dateBean);

                mLastTimeMills = tallyBean.createTime;
                mLastYear = TimeUtils.getYear(mLastTimeMills);
                if (tallyBean.dayTotal != 0) {
                    mLastDayTotal = tallyBean.dayTotal;
                }
                if (tallyBean.yearTotal != 0) {
                    mLastYearTotal = tallyBean.yearTotal;
                } else {
                    tallyBean.yearTotal = mLastYearTotal;
                }
                // The date row takes the year total after the fill-in above, so a day whose first
                // entry has yearTotal 0 still shows the last known total.
                dateBean.yearTotal = mLastYearTotal;
            } else {
                if (tallyBean.dayTotal == 0) {
                    tallyBean.dayTotal = mLastDayTotal;
                }
                if (tallyBean.yearTotal == 0) {
                    tallyBean.yearTotal = mLastYearTotal;
                }
            }
        }

        // Inserting from the last date row backward keeps each stored index valid, since an insert
        // only shifts later positions. For A and B on one day and C on the next, the indexes are 0
        // and 2: inserting at 2 gives A, B, D2, C, then at 0 gives D1, A, B, D2, C.
        if (dateData.size() > 0) {
            for (int index = dateData.size() - 1; index >= 0; index--) {
                TallyBean dateBean = dateData.get(index);
                newData.add(dateBean.index, dateBean);
            }
        }

        return newData;
    }

    /**
     * Used when no entry row is available: it shows the current year and 0.00, and tags the title
     * so later non-forced calls compare against that year.
     */
    private void refreshYearTotalDefault() {
        int currentYear = TimeUtils.getYear(System.currentTimeMillis());
        mYearTotalTitle.setTag(currentYear);
        mYearTotalTitle.setText(String.valueOf(currentYear) + PetStringUtil.getString(R.string.pet_text_200));
        mYearTotal.setText("0.00");
    }

    private void refreshYearTotal(boolean isForce) {
        // Takes the first completely visible row, or the row after it when that is the header,
        // unless that row is the footer. The row may be a date row, whose yearTotal
        // getDateTallyList also sets.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int firstNeedPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        TallyBean tallyBean = null;
        if (!mAdapter.isHeaderPosition(firstNeedPosition)) {
            tallyBean = mAdapter.getItem(firstNeedPosition);
        } else if (!mAdapter.isFooterPosition(firstNeedPosition + 1)) {
            tallyBean = mAdapter.getItem(firstNeedPosition + 1);
        }

        if (tallyBean != null) {
            Object tag = mYearTotalTitle.getTag();
            int year = TimeUtils.getYear(tallyBean.createTime);

            // The title's tag holds the year on screen; without force, the same year leaves the
            // text as is, so scrolling within one year does not reset it.
            if (tag != null && !isForce) {
                int shownYear = (int) tag;
                if (shownYear == year) {
                    return;
                }
            }

            mYearTotalTitle.setTag(year);
            mYearTotalTitle.setText(String.valueOf(year) + PetStringUtil.getString(R.string.pet_text_200));
            // The shown total is the row's yearTotal minus amounts deleted locally in that year,
            // formatted as hundredths.
            String yearTotalText = String.valueOf(getRealYearTotalFromDelete(tallyBean));
            mYearTotal.setText(getMoneyFormatString(yearTotalText));
        } else {
            refreshYearTotalDefault();
            // Only a forced call, as after a delete, also switches to the no-data view.
            if (isForce) {
                mTallyLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_913));
            }
        }
    }

    private void refreshYearTotal(TallyBean tallyBean, boolean isForce) {
        Object tag = mYearTotalTitle.getTag();
        int year = TimeUtils.getYear(tallyBean.createTime);

        if (tag != null && !isForce) {
            int shownYear = (int) tag;
            if (shownYear == year) {
                return;
            }
        }

        mYearTotalTitle.setTag(year);
        mYearTotalTitle.setText(String.valueOf(year) + PetStringUtil.getString(R.string.pet_text_200));
        String yearTotalText = String.valueOf(getRealYearTotalFromDelete(tallyBean));
        mYearTotal.setText(getMoneyFormatString(yearTotalText));
    }

    /**
     * Subtracts the money of each locally deleted entry from the same day: dayTotal 1500 with a
     * deleted 300 gives 1200, shown as 12.00.
     */
    private long getRealDayTotalFromDelete(TallyBean tallyBean) {
        long total = tallyBean.dayTotal;
        for (TallyBean deleteTallyBean : mDeleteTallyBeans) {
            if (DateUtils.isSameDay(tallyBean.createTime, deleteTallyBean.createTime)) {
                total = total - deleteTallyBean.money;
            }
        }
        return total;
    }

    /**
     * Matches deletions by year and starts from yearTotal; otherwise the same as the day version.
     */
    private long getRealYearTotalFromDelete(TallyBean tallyBean) {
        long total = tallyBean.yearTotal;
        for (TallyBean deleteTallyBean : mDeleteTallyBeans) {
            if (DateUtils.isSameYear(tallyBean.createTime, deleteTallyBean.createTime)) {
                total = total - deleteTallyBean.money;
            }
        }
        return total;
    }

    /**
     * Makes a date row of type 1: its name is a label string followed by the day total after
     * deletions, and index holds tallyBean's position in the entry list, where getDateTallyList
     * inserts the row.
     */
    private TallyBean createDateTallyBean(int index, TallyBean tallyBean) {
        TallyBean dateBean = new TallyBean();
        dateBean.name = PetStringUtil.getString(R.string.pet_text_1) + getMoneyFormatString(String.valueOf(getRealDayTotalFromDelete(tallyBean)));
        dateBean.yearTotal = tallyBean.yearTotal;
        dateBean.dayTotal = getRealDayTotalFromDelete(tallyBean);
        dateBean.createTime = tallyBean.createTime;
        dateBean.type = 1;
        dateBean.index = index;
        dateBean.isDisplayYear = ( TimeUtils.getYear(tallyBean.createTime) != mLastYear);
        return dateBean;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the add screen reloads the list without cache.
        if (requestCode == TallyMainActivity.REQUEST_CODE_ADD && resultCode == Activity.RESULT_OK) {
            loadFirstPageData(false);
        }
    }
}
