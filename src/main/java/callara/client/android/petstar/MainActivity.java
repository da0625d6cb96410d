/*
 * Home screen showing an ad banner, a grid of knowledge categories, a dismissible download bar
 * and, after a delay, an update prompt. onCreate reads the screen width and builds the title bar
 * and views. onPostCreate loads ads and schedules the version check, and onCheckData loads the
 * category list while it is still empty. The grid adapter reads knowledgeList, which the
 * PetController callback refills before invalidating the adapter, and each tap opens a web page or
 * runs a command URL. Back presses go through exitApp, whose last-press time is kept in saved
 * instance state.
 */
package callara.client.android.petstar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.CheckVersionBean;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.local.LocalSystemStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.download.DownloadManager;
import callara.client.android.petstar.ui.publicview.AdsView;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.petstar.ui.webview.DiseaseExamineWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.dialog.ui.MaterialDialog;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends PetstarActivity {

    private AdsView mBannerView;
    private GridView mGridView;
    private TitleBar mTitleBar;
    private LayoutInflater mLayoutInflater;
    /**
     * Created on the first tap of a type-2 item and reused for later ones.
     */
    private DraviDorCommandHandlers mDraviDorCommandHandlers;
    private List<AdBean> mAdBeans;

    /**格子的列数*/
    private int mNumColumns = 4;
    /**屏幕宽度*/
    private int mWindowWidth;
    /**
     * Time in ms of the last back press that showed the hint. It is 0 at start, so the first press
     * always shows it, and it is saved under "lastExitTime" so a recreated activity keeps it.
     */
    private long mLastExitTime = 0;

    /**
     * Does nothing for a null activity.
     */
    public static void launch(Activity context) {
        if (context != null) {
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Restores the back-press time stored by onSaveInstanceState.
        if (savedInstanceState != null) {
            mLastExitTime = savedInstanceState.getLong("lastExitTime");
        }

        mLayoutInflater = LayoutInflater.from(this);
        // Read before initView so the adapter can size its cells from it.
        mWindowWidth = ScreenUtils.getScreenWidth(getContext());

        initTitleBar();
        initView();
    }

    /**
     * Uses mBannerView, which initView sets during onCreate. Ads are requested first, then the
     * version check is scheduled.
     */
    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        //初始化广告模块
        initAd();
        //初始化显示检查版本弹窗
        initOther();
    }

    /**
     * Requests the category list only while none has arrived, so later calls do not fetch it again
     * once it is filled.
     */
    @Override
    protected void onCheckData() {
        super.onCheckData();
        if (knowledgeList == null || knowledgeList.isEmpty()) {
            initKnowledgeData();
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_645));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewIsGone();
    }

    private void initView() {

        mBannerView = (AdsView) findViewById(R.id.ad_view);
        mBannerView.setFocusable(true);
        mBannerView.setFocusableInTouchMode(true);
        mBannerView.requestFocus();

        mGridView = (GridView) findViewById(R.id.gridview);
        //屏幕宽度不小于1080时每行显示4个选择，否则每行显示3个选择
        mNumColumns = ScreenUtils.getScreenWidth(getContext()) >= 1080 ? 4 : 3;
        // Each cell side is mWindowWidth / mNumColumns, so 1080 / 4 = 270 px or 720 / 3 = 240 px.
        mGridView.setNumColumns(mNumColumns);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 opens a web page, and id 3 goes to the disease-examine page instead of
                // redirectUrl. Type 2 hands redirectUrl to the command handler. Other types and
                // null items do nothing.
                KnowledgeBean bean = (KnowledgeBean) parent.getAdapter().getItem(position);
                if (bean != null) {
                    if (bean.type == 1) {
                        //id为3时打开健康检查页面
                        if (bean.id == 3) {
                            DiseaseExamineWebViewActivity.launch(getActivity());
                        }else {
                            PublicWebViewActivity.launch(MainActivity.this.getActivity(), bean.redirectUrl, bean.name);
                        }
                    } else if (bean.type == 2) {
                        if (mDraviDorCommandHandlers == null) {
                            mDraviDorCommandHandlers = new DraviDorCommandHandlers(getActivity());
                        }
                        mDraviDorCommandHandlers.executeCommand(bean.redirectUrl);
                    }
                }
            }
        });

        // Tapping the bar opens the site's mobile page in the in-app web view. The close icon only
        // hides the bar for this activity instance, and nothing is stored.
        final View downloadView = findViewById(R.id.download_bar);
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), "http://www.petsite.example/wap/", PetStringUtil.getString(R.string.pet_text_1146));
            }
        });
        ImageView mCloseIcon = (ImageView) downloadView.findViewById(R.id.close_img);
        mCloseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                downloadView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The list it reads is cleared and refilled in place rather than reassigned, so the adapter
     * keeps seeing the same list object.
     */
    private final TypeAdapter mAdapter = new TypeAdapter();
    private class TypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Empty until initKnowledgeData delivers, so the grid starts blank.
            return knowledgeList.size();
        }

        @Override
        public KnowledgeBean getItem(int position) {
            return knowledgeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The click handler looks items up by position, so ids are not used.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_tools_type_list_item, null);

                // Makes square cells that fill the width: each side is the width divided by the
                // column count. Only new views get these params, and recycled ones keep theirs,
                // which matches because the column count is set once in initView.
                convertView.setLayoutParams(new AbsListView.LayoutParams(mWindowWidth / mNumColumns, mWindowWidth / mNumColumns));
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listed positions are the last column of rows one to four for 3 or 4 columns,
            // and they get the right-edge background. It is chosen on every call, so a recycled
            // view takes the background of its new position.
            if (mNumColumns == 3 && (position == 2 || position == 5 || position == 8 || position == 11)) {
                convertView.setBackgroundResource(R.drawable.gridview_bg_right);
            } else if (mNumColumns == 4 && (position == 3 || position == 7 || position == 11 || position == 15)) {
                convertView.setBackgroundResource(R.drawable.gridview_bg_right);
            } else {
                convertView.setBackgroundResource(R.drawable.gridview_bg_left);
            }
            KnowledgeBean bean = getItem(position);
            if (bean != null) {
                // Maps bean ids 1 to 16 to the 16 icons, so id 1 shows category_icon_1; only ids
                // in that range have an icon.
                holder.icon.setImageResource(category_icons[(int) bean.id - 1]);
                holder.name.setText(bean.name);
            }

            return convertView;
        }

    }

    private class ViewHolder {
        public SimpleDraweeView icon;
        public TextView name;
        public ViewHolder(View view) {
            this.icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            this.name = (TextView) view.findViewById(R.id.name);
            // Keeps the icon square within the cell.
            icon.setAspectRatio(1);
        }
    }
    private List<KnowledgeBean> knowledgeList = new ArrayList<KnowledgeBean>();

    private void initKnowledgeData() {
        PetController.getInstance().getAllKnowledge(new Listener<LinkedList<KnowledgeBean>>() {

            @Override
            public void onNext(Controller controller, LinkedList<KnowledgeBean> result, Object... otherResults) {
                // Clears and refills the list the adapter reads, then notifyDataSetInvalidated
                // makes the grid rebuild from it.
                knowledgeList.clear();
                knowledgeList.addAll(result);
                mAdapter.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Indexed by bean id minus one in getView.
     */
    private int[] category_icons = new int[] {
            R.drawable.category_icon_1, R.drawable.category_icon_2,
            R.drawable.category_icon_3, R.drawable.category_icon_4,
            R.drawable.category_icon_5, R.drawable.category_icon_6,
            R.drawable.category_icon_7, R.drawable.category_icon_8,
            R.drawable.category_icon_9, R.drawable.category_icon_10,
            R.drawable.category_icon_11, R.drawable.category_icon_12,
            R.drawable.category_icon_13, R.drawable.category_icon_14,
            R.drawable.category_icon_15, R.drawable.category_icon_16
    };

    private void initAd() {
        // Cached ads from the local store are shown at once, so the banner has content while the
        // request runs.
        AdListBean cachedAds = LocalSystemStore.getInstance().getNormalAd(BaseApplication.app);
        if (cachedAds != null && cachedAds.ads != null && !cachedAds.ads.isEmpty()) {
            mAdBeans = cachedAds.ads;
            mBannerView.setVisibility(View.VISIBLE);
            mBannerView.bindData(mAdBeans, getActivity());
        }

        BusinessControllers.getInstance().getNormalAds(new Listener<AdListBean>() {

            @Override
            public void onNext(Controller controller, AdListBean bean, Object... otherResults) {

                // A non-empty response replaces the ads on screen and is saved for the next
                // initAd. An empty or null response hides the banner, even if cached ads were
                // shown.
                if (bean != null && bean.ads != null && !bean.ads.isEmpty()) {
                    mAdBeans = bean.ads;
                    mBannerView.setVisibility(View.VISIBLE);
                    mBannerView.bindData(mAdBeans, getActivity());
                    LocalSystemStore.getInstance().saveNormalAd(getContext(), bean);
                } else {
                    mBannerView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initOther() {
        //延迟3秒检查版本
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkVersion();
            }
        }, 3000);
    }

    /**
     * Without a network it only shows a toast and makes no request.
     */
    private void checkVersion() {

        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_268));
        } else {
            BusinessControllers.getInstance().checkVersion(new Listener<CheckVersionBean>() {
                @Override
                public void onNext(Controller controller, final CheckVersionBean checkVersionBean, Object... otherResults) {

                    // Flag 2 is an optional update, shown unless Helper reports the version was
                    // already checked. Accepting starts the APK download using the application
                    // context. Flags other than 2 and 3 show nothing.
                    if (checkVersionBean.flag == 2) {
                        if (!Helper.isCheckedVersion(MainActivity.this)) {
                            new MaterialDialog.Builder(getActivity())
                                    .title(checkVersionBean.title)
                                    .content(checkVersionBean.content)
                                    .positiveText(PetStringUtil.getString(R.string.pet_text_777))
                                    .negativeText(PetStringUtil.getString(R.string.pet_text_783))
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            DownloadManager.downloadUpdateApkFile(MainActivity.this.getApplicationContext(), checkVersionBean.url);
                                        }
                                    }).show();
                        }
                    } else if (checkVersionBean.flag == 3) {
                        //强制更新
                        new MaterialDialog.Builder(getActivity())
                                .title(checkVersionBean.title)
                                .content(checkVersionBean.content)
                                .cancelable(false)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // The flag 3 dialog cannot be cancelled; its only button
                                        // starts the download and finishes this activity.
                                        DownloadManager.downloadUpdateApkFile(MainActivity.this.getApplicationContext(), checkVersionBean.url);
                                        MainActivity.this.finish();
                                    }
                                })
                                .positiveText(PetStringUtil.getString(R.string.pet_text_777)).show();
                    }
                }

                @Override
                public void onError(Controller controller, ClientException e) {

                }
            });
        }
    }

    /**
     * Two back presses within 1000 ms send the user to the launcher. For example, a press at 5000
     * ms shows the hint and records the time, and a press at 5600 ms is 600 ms later and starts
     * the home intent. The activity is not finished here, and the stored time is not reset.
     */
    private void exitApp() {
        // 判断2次点击事件时间
        if ((System.currentTimeMillis() - mLastExitTime) > 1000) {
            Toast.makeText(getContext(), PetStringUtil.getString(R.string.pet_text_243), Toast.LENGTH_SHORT).show();
            mLastExitTime = System.currentTimeMillis();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("lastExitTime", mLastExitTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner auto-scroll is started here and stopped in onPause, so it runs only while the
        // activity is resumed.
        if (mBannerView != null) {
            mBannerView.startViewpagerScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBannerView != null) {
            mBannerView.stopViewpagerScroll();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;

        switch (keyCode) {
        // Back is consumed by returning true, so the default back handling never runs; every other
        // key goes to the superclass.
        case KeyEvent.KEYCODE_BACK:
            exitApp();
            break;
        default:
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
