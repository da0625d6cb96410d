/*
 * Shows a summary report for one month, or for a whole year when the month is 0, as rows of
 * amounts with each one's share of the total, under a header where the period is picked.
 * onPostCreate registers for bus events and loads the current month. loadData asks TallyController
 * for the report, and cached and fresh results both go through calculatePercent before reaching
 * the adapter. mCurrentYear, mCurrentMonth and mCurrentTimeMills hold the shown period; the month
 * picker, a successful add-screen result and the add event change it, while a delete event only
 * reloads it. onPostCreate uses mAdapter, which onViewCreated creates.
 */
package callara.client.android.petstar.ui.find.tools.tally.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.event.TallyAddEvent;
import callara.client.android.library.event.TallyDeleteEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.find.tools.tally.TallyMainActivity;
import callara.client.android.petstar.ui.find.tools.tally.adapter.TallyMapAdapter;
import callara.client.android.petstar.ui.publicview.ChoiceMonthWindow;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.TimeUtils;

import dravidor.client.android.corelibrary.EventBusUtil;

public class TallyMapFragment extends PetstarFragment {
    /**
     * Static, so shared by all instances; only the picker writes it, setting true when month 0 is
     * chosen.
     */
    public static boolean isChooseYear = false;
    private RecyclerView mRecyclerView;
    private TallyMapAdapter mAdapter;
    /**
     * Start of the shown period: the first day of mCurrentMonth, or of January in year mode.
     */
    private long mCurrentTimeMills;
    private int mCurrentYear;
    private int mCurrentMonth;
    public static TallyMapFragment newInstance() {
        return new TallyMapFragment();
    }

    public TallyMapFragment() {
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
        // The whole view is a FixedRecyclerView, which onViewCreated casts back.
        return new FixedRecyclerView(getContext());
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registered here and unregistered in onRelease, so the onEventMainThread handlers receive
        // add and delete events in between.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        long currentTimeMills = System.currentTimeMillis();
        mCurrentYear = TimeUtils.getYear(currentTimeMills);
        mCurrentMonth = TimeUtils.getMonth(currentTimeMills);
        mCurrentTimeMills = TimeUtils.getMillsFromDate(mCurrentYear, mCurrentMonth, 1);
        mAdapter.setDateText(mCurrentYear, mCurrentMonth);
        loadData(mCurrentTimeMills, false);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void loadData(long timeMills, boolean isSummaryReportYear) {
        // isSummaryReportYear true asks for the whole year of timeMills. Cached and fresh results
        // take the same path, and each replaces the adapter's data.
        TallyController.getInstance().summaryReport(timeMills, isSummaryReportYear, new Listener<TallyReportListBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
            }

            @Override
            public void onCacheComplete(Controller controller, TallyReportListBean result, Object... extras) {
                calculatePercent(result);
                mAdapter.setData(result.reports);
            }

            @Override
            public void onNext(Controller controller, TallyReportListBean result, Object... extras) {
                calculatePercent(result);
                mAdapter.setData(result.reports);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                ToastUtils.show(getContext(), e.getDetail());
            }
        });
    }

    /**
     * Sums all report amounts for the total text, then sets each percent as its share of that sum:
     * amounts 300 and 700 give a total of 1000 and percents 0.3 and 0.7. A null or empty list sets
     * the total to 0 and no percents. If every amount is 0, the float division yields NaN rather
     * than throwing.
     */
    public void calculatePercent(TallyReportListBean tallyReportListBean) {
        long totalMoney = 0;
        if (tallyReportListBean.reports != null && tallyReportListBean.reports.size() != 0) {
            for (TallyReportBean tallyReportBean : tallyReportListBean.reports) {
                totalMoney = totalMoney + tallyReportBean.money;
            }
            mAdapter.setTotalText(totalMoney);
            for (TallyReportBean tallyReportBean : tallyReportListBean.reports) {
                tallyReportBean.percent = ( tallyReportBean.money * 1.0f / totalMoney);
            }
        } else {
            mAdapter.setTotalText(0);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view;

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mAdapter = new TallyMapAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnDateSelectListener(new TallyMapAdapter.OnDateSelectListener() {
            @Override
            public void onDateSelect() {
                // The current month is preselected when the picker is shown, with year mode's
                // month 0 passed as 1.
                ChoiceMonthWindow monthWindow = new ChoiceMonthWindow(getActivity(), PetStringUtil.getString(R.string.pet_text_873), 2100, 1970, true);
                monthWindow.setOnChoiceMonthListener(new ChoiceMonthWindow.OnChoiceMonthListener() {
                    @Override
                    public void onChoice(ChoiceMonthWindow choiceMonthWindow, int year, int month) {
                        mCurrentYear = year;
                        mCurrentMonth = month;
                        // Month 0 means a whole year was chosen: the timestamp then uses January 1
                        // and the load asks for the year report. Math.max keeps the timestamp at
                        // least 1.
                        mCurrentTimeMills = Math.max(1, TimeUtils.getMillsFromDate(mCurrentYear, mCurrentMonth == 0 ? 1 : mCurrentMonth, 1));
                        isChooseYear = mCurrentMonth == 0;
                        loadData(mCurrentTimeMills, mCurrentMonth == 0);
                        mAdapter.setDateText(mCurrentYear, mCurrentMonth);
                    }
                });
                monthWindow.show(mRecyclerView, mCurrentYear, mCurrentMonth == 0 ? 1 : mCurrentMonth);
            }
        });
        mAdapter.setHeadViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.fragment_tally_map_head, mRecyclerView, false));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TallyMainActivity.REQUEST_CODE_ADD && resultCode == Activity.RESULT_OK) {
            // The add screen returns the new entry under "tallyBean"; the view moves to that
            // entry's month and reloads. Without that extra nothing changes.
            TallyBean tallyBean = (TallyBean) data.getSerializableExtra("tallyBean");
            if (tallyBean != null) {
                mCurrentYear = TimeUtils.getYear(tallyBean.createTime);
                mCurrentMonth = TimeUtils.getMonth(tallyBean.createTime);
                mCurrentTimeMills = Math.max(1, TimeUtils.getMillsFromDate(mCurrentYear, mCurrentMonth, 1));
                mAdapter.setDateText(mCurrentYear, mCurrentMonth);
                loadData(mCurrentTimeMills, false);
            }
        }
    }

    /**
     * Reloads only when the deleted entry falls in the month on screen, or in its year when year
     * mode (month 0) shows the yearly summary.
     */
    public void onEventMainThread(TallyDeleteEvent deleteEvent) {
        int year = TimeUtils.getYear(deleteEvent.tallyBean.createTime);
        int month = TimeUtils.getMonth(deleteEvent.tallyBean.createTime);
        if (mCurrentYear == year && (mCurrentMonth == month || mCurrentMonth == 0)) {
            loadData(mCurrentTimeMills, mCurrentMonth == 0);
        }
    }

    /**
     * Any added entry resets the view to the current month in month mode and reloads, whatever the
     * entry's date.
     */
    public void onEventMainThread(TallyAddEvent addEvent) {
        long currentTimeMills = System.currentTimeMillis();
        mCurrentYear = TimeUtils.getYear(currentTimeMills);
        mCurrentMonth = TimeUtils.getMonth(currentTimeMills);
        mCurrentTimeMills = TimeUtils.getMillsFromDate(mCurrentYear, mCurrentMonth, 1);
        mAdapter.setDateText(mCurrentYear, mCurrentMonth);
        loadData(mCurrentTimeMills, false);
    }
}
