/*
 * Runs the ledger's local operations off the calling thread. Each public call wraps the caller's
 * Listener in a Controller, signals start, and queues the work on the IO command queue, which
 * later reports through callNext and callComplete or through callError with a ClientException.
 * Records are TallyModel rows in LocalTallyStore, mapped to TallyBean for callers. Adds and
 * deletes must move the running day and year totals between records, and on success they post an
 * event on the common event bus.
 */
package callara.client.android.library.controller;

import com.google.gson.reflect.TypeToken;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.TallyListBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.TallyModel;
import callara.client.android.library.event.TallyAddEvent;
import callara.client.android.library.event.TallyDeleteEvent;
import callara.client.android.library.store.local.LocalTallyStore;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.TimeUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;

import dravidor.client.android.corelibrary.EventBusUtil;
import dravidor.client.android.corelibrary.GsonUtils;

public class TallyController extends BaseControllers {

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization creates it once even under concurrent first calls.
     */
    private static class SingletonHolder {
        public static final TallyController INSTANCE = new TallyController();
    }

    public static TallyController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TallyController() {

    }

    /**
     * Loads one page of records and maps each to a TallyBean; the store receives pageNum before
     * pageSize. A null or empty page is not an error and yields a TallyListBean with an empty
     * list.
     */
    public Controller getTallybookList(int pageSize, int pageNum, int limit, Listener<TallyListBean> listener) {
        final Controller controller = new Controller(listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    List<TallyModel> tallyModels = LocalTallyStore.getInstance().getTallys(pageNum, pageSize, limit);
                    List<TallyBean> tallyBeans = new ArrayList<>();
                    if (tallyModels != null && !tallyModels.isEmpty()) {
                        for (TallyModel tallyModel : tallyModels) {
                            TallyBean tallyBean = new TallyBean();
                            // The category id doubles as the icon index, and the name costs one
                            // extra store lookup per record.
                            tallyBean.iconPosition = tallyModel.getCategoryId();
                            tallyBean.name = LocalTallyStore.getInstance().getTallyCategoryName(tallyModel.getCategoryId());
                            tallyBean.tallybookId = tallyModel.get_id();
                            tallyBean.url = tallyModel.getUrl();
                            tallyBean.money = tallyModel.getMoney();
                            tallyBean.content = tallyModel.getContent();
                            tallyBean.createTime = tallyModel.getCreateTime();
                            tallyBean.dayTotal = tallyModel.getDayTotal();
                            tallyBean.yearTotal = tallyModel.getYearTotal();

                            tallyBeans.add(tallyBean);
                        }
                    }
                    TallyListBean result = new TallyListBean();
                    result.tallybooks = tallyBeans;
                    callNext(controller, result);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException());
                }
            }
        });

        return controller;
    }

    /**
     * Saves a new record after shifting the day and year totals; createTime is the entry's own
     * time, while recordTime is when it was saved.
     */
    public Controller addTally(final long createTime, final TallyCategoryBean categoryBean,
                               final long money, final String content, final String url, Listener<Boolean> listener) {
        final Controller controller = new Controller(listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    TallyModel newTallyModel = new TallyModel();
                    newTallyModel.setCategoryId(categoryBean.id);
                    newTallyModel.setUrl(url);
                    newTallyModel.setMoney(money);
                    newTallyModel.setContent(content);
                    newTallyModel.setCreateTime(createTime);
                    newTallyModel.setRecordTime(System.currentTimeMillis());

                    // year is derived from createTime, the same key used below to find the year's
                    // top record.
                    newTallyModel.setYear(TimeUtils.getYear(createTime));
                    // Running day/year totals are kept only on the top record of that day/year
                    TallyModel dayTopTallyModel = LocalTallyStore.getInstance().getDayTopTally(createTime);
                    // The day total always moves to the new record, with no time comparison: a top
                    // with dayTotal 100 plus money 25 gives the new record 125, and the old top is
                    // saved with 0.
                    if (dayTopTallyModel != null) {
                        newTallyModel.setDayTotal((int) money + dayTopTallyModel.getDayTotal());
                        dayTopTallyModel.setDayTotal(0);
                        LocalTallyStore.getInstance().updateTally(dayTopTallyModel);
                    } else {
                        newTallyModel.setDayTotal(money);
                    }
                    TallyModel yearTopTallyModel = LocalTallyStore.getInstance().getYearTopTally(TimeUtils.getYear(createTime));
                    if (yearTopTallyModel != null) {
                        // The year total stays on whichever record has the later createTime. With
                        // a top holding 500, adding 30 dated earlier leaves the top at 530 and the
                        // new record at 0; adding 30 dated later gives the new record 530 and
                        // resets the top to 0.
                        if (yearTopTallyModel.getCreateTime() > newTallyModel.getCreateTime()) {
                            yearTopTallyModel.setYearTotal((int) money + yearTopTallyModel.getYearTotal());
                            newTallyModel.setYearTotal(0);
                        } else {
                            newTallyModel.setYearTotal(money + yearTopTallyModel.getYearTotal());
                            yearTopTallyModel.setYearTotal(0);
                        }

                        // Either branch changed the old top, so it is written back here, before
                        // the new record is saved.
                        LocalTallyStore.getInstance().updateTally(yearTopTallyModel);
                    } else {
                        newTallyModel.setYearTotal(money);
                    }

                    // The add event is posted before the listener hears of success.
                    LocalTallyStore.getInstance().saveTally(newTallyModel);
                    EventBusUtil.getInstance().getCommonEventBus().post(new TallyAddEvent());
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Deletes the record behind tallyBean.tallybookId and takes its money out of the day and year
     * totals. The bean is kept as the Controller's param and is carried in the delete event. If no
     * record matches, the listener gets an error and nothing changes.
     */
    public Controller delTally(final TallyBean tallyBean, Listener<Boolean> listener) {
        final  Controller controller = new Controller(listener, tallyBean);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    TallyModel currentTally = LocalTallyStore.getInstance().getTallyById(tallyBean.tallybookId);
                    if (currentTally != null) {
                        long money = currentTally.getMoney();
                        long createTime = currentTally.getCreateTime();
                        boolean isNeedUpdateDayTotal = false;
                        boolean isNeedUpdateYearTotal = false;

                        // Tops are looked up before the delete, to learn whether the removed
                        // record is the one carrying a total.
                        TallyModel dayTopTallyModel = LocalTallyStore.getInstance().getDayTopTally(createTime);
                        if (dayTopTallyModel != null) {
                            if (dayTopTallyModel.get_id().equals(currentTally.get_id())) {
                                isNeedUpdateDayTotal = true;
                            } else {
                                // Another record holds the day total, so that total just drops by
                                // this record's money: 100 minus 20 gives 80.
                                dayTopTallyModel.setDayTotal(dayTopTallyModel.getDayTotal() - money);
                                LocalTallyStore.getInstance().updateTally(dayTopTallyModel);
                            }
                        }
                        TallyModel yearTopTallyModel = LocalTallyStore.getInstance().getYearTopTally(TimeUtils.getYear(createTime));
                        if (yearTopTallyModel!= null) {
                            if (yearTopTallyModel.get_id().equals(currentTally.get_id())) {
                                isNeedUpdateYearTotal = true;
                            } else {
                                yearTopTallyModel.setYearTotal(yearTopTallyModel.getYearTotal() - money);
                                LocalTallyStore.getInstance().updateTally(yearTopTallyModel);
                            }
                        }

                        // The delete sits between the two lookups, so the later lookups can no
                        // longer return the removed record.
                        LocalTallyStore.getInstance().deleteTallyById(tallyBean.tallybookId);

                        if (isNeedUpdateDayTotal) {
                            // The removed record held the day total, so that total minus its own
                            // money passes to the next top: dayTotal 100 with money 40 leaves 60.
                            // If no record is left that day, the total is dropped.
                            TallyModel newDayTopTallyModel = LocalTallyStore.getInstance().getDayTopTally(createTime);
                            if (newDayTopTallyModel != null) {
                                newDayTopTallyModel.setDayTotal(currentTally.getDayTotal() - money);
                                LocalTallyStore.getInstance().updateTally(newDayTopTallyModel);
                            }
                        }

                        if (isNeedUpdateYearTotal) {
                            TallyModel newYearTopTallyModel = LocalTallyStore.getInstance().getYearTopTally(TimeUtils.getYear(createTime));
                            if (newYearTopTallyModel != null) {
                                // Same handoff for the year, starting from the removed record's
                                // yearTotal.
                                newYearTopTallyModel.setYearTotal(currentTally.getYearTotal() - money);
                                LocalTallyStore.getInstance().updateTally(newYearTopTallyModel);
                            }
                        }

                        callNext(controller, true);
                        callComplete(controller);
                        // Unlike addTally, the event is posted only after the listener has been
                        // told of success.
                        EventBusUtil.getInstance().getCommonEventBus().post(new TallyDeleteEvent(tallyBean));
                    } else {
                        callError(controller, new ClientException());
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException());
                }
            }
        });

        return controller;
    }

    /**
     * Fetches the day or year summary for createTime, with isYearly choosing which, and wraps it
     * in a TallyReportListBean; createTime is kept as the Controller's param.
     */
    public Controller summaryReport(final long createTime, final boolean isYearly, Listener<TallyReportListBean> listener) {
        final Controller controller = new Controller(listener, createTime);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the controller is already cancelled when the task runs, the listener gets
                    // nothing after the start signal.
                    if (!controller.isCancel()) {
                        TallyReportListBean result = new TallyReportListBean();
                        result.reports = LocalTallyStore.getInstance().getSummaryReport(createTime, isYearly);
                        // A null report list from the store becomes an error instead of being
                        // passed on.
                        if (result == null || result.reports == null) {
                            throw new ClientException();
                        }
                        callNext(controller, result);
                        callComplete(controller);
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException());
                }
            }
        });
        return controller;
    }

    /**
     * Delivers getAllCategorySync's list from the IO queue. The error branch runs only if the
     * parse returns null; a failed asset read arrives as an empty list through callNext.
     */
    public Controller getAllCategory(Listener<LinkedList<TallyCategoryBean>> listener) {
        final Controller controller = new Controller(listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                LinkedList<TallyCategoryBean> categoryBeans = getAllCategorySync();
                if (categoryBeans != null) {
                    callNext(controller, categoryBeans);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException("fail"));
                }
            }
        });

        return controller;
    }

    /**
     * Reads and parses the bundled category asset on the calling thread, so the call blocks on
     * file IO. Any failure is printed and gives an empty list instead of an exception.
     */
    public LinkedList<TallyCategoryBean> getAllCategorySync() {
        InputStream isTmp = null;
        try {
            isTmp = BaseApplication.app.getResources().getAssets().open("tallyCategory.json");
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // TallyCategoryBean entries; the text is trimmed before parsing.
            return GsonUtils.getInstance().parse(new TypeToken<LinkedList<TallyCategoryBean>>() {
            }.getType(), IOUtils.toString(isTmp).trim());

        } catch (Exception e) {
            e.printStackTrace();
            return new LinkedList<>();
        } finally {
            // closeQuietly accepts the null stream left behind when open itself failed.
            IOUtils.closeQuietly(isTmp);
        }
    }
}
