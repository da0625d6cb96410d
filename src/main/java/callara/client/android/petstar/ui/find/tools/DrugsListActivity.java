/*
 * Shows a list of medicines loaded from PetController.getMedicineList, using the type passed in by
 * launch. onCheckData starts the request only while mDrugsList is empty. The listener's onNext
 * appends each result batch to mDrugsList, and onComplete either shows the empty-state message or
 * hands a copy of the list to DrugsAdapter, which inflates and fills the rows. Errors show a
 * full-screen failure message when nothing has loaded, otherwise a toast. onRelease detaches the
 * listener from the stored request.
 */
package callara.client.android.petstar.ui.find.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.MedicineBean;
import callara.client.android.library.bean.MedicineListBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.corelibrary.ImageDisplayer;

/**
 * 药箱列表
 */

public class DrugsListActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private LoadingView mLoadingView;
    private ListView mListView;
    private LayoutInflater mLayoutInflater;
    /**
     * Category given to launch and forwarded to the medicine request; it defaults to 0 when the
     * intent carries none.
     */
    private int type = 0;
    private final DrugsAdapter mAdapter = new DrugsAdapter();
    /**
     * Collects every batch received from the request; whether it is empty decides if onCheckData
     * loads and which empty or error view appears.
     */
    private final List<MedicineBean> mDrugsList = new ArrayList<>();
    private Controller mLastController;

    /**
     * A null activity is ignored; the type travels as the "type" extra that onCreate reads back.
     */
    public static void launch(Activity activity, int type){
        if (activity != null){
            Intent intent = new Intent(activity, DrugsListActivity.class);
            intent.putExtra("type", type);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_drugs_list);
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        LoadMoreView mLoadMoreView = new LoadMoreView(getActivity());
        mLoadMoreView.setVisibility(View.GONE);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mListView = (ListView) findViewById(R.id.recycler_view);
        mListView.addFooterView(mLoadMoreView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MedicineBean medicineBean = (MedicineBean) parent.getAdapter().getItem(position);

            }
        });

        //下载APP条
        final View downloadView = findViewById(R.id.download_bar);
        // The bar opens a web page in PublicWebViewActivity, and its close icon only hides the bar
        // for this screen instance.
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                //点击条进入APP下载页面
                PublicWebViewActivity.launch(getActivity(), "http://www.petshop.example/wap/", PetStringUtil.getString(R.string.pet_text_1146));
            }
        });

        ImageView mCloseIcon = (ImageView) downloadView.findViewById(R.id.close_img);
        mCloseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                //点击叉叉关闭下载条
                downloadView.setVisibility(View.GONE);
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView("药箱");
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewIsGone();
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads only while nothing has been received, so repeated checks after a successful load
        // neither fetch again nor append duplicates.
        if (mDrugsList.isEmpty()) {
            initData();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (mLastController != null) {
            // Detaches this screen's listener from a request that may still be running, then drops
            // the reference.
            mLastController.setListener(null);
            mLastController = null;
        }
    }

    private void initData(){
        mLastController = PetController.getInstance().getMedicineList(getContext(), type, new Listener<MedicineListBean>() {
            @Override
            public void onNext(Controller controller, MedicineListBean result, Object... otherResults) {
                // Null results or lists are skipped, and each batch is appended, so the list can
                // grow across several onNext calls.
                if (result != null && result.medicineList != null) {
                    mDrugsList.addAll(result.medicineList);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // The adapter is updated only here, once the request has finished, rather than per
                // batch.
                if (mDrugsList.isEmpty()) {
                    mLoadingView.setNoDataVisible("没有数据哦");
                } else {
                    mAdapter.setData(mDrugsList);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no data loaded the failure replaces the screen content; with data already
                // shown, only a toast reports the error detail.
                if (mDrugsList.isEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    /**
     * 药品列表的Adapter
     */
    private class DrugsAdapter extends BaseAdapter {

        private List<MedicineBean> mAdapterDrugsList;

        /**
         * Takes a copy, so later changes to mDrugsList do not reach the list until setData is
         * called again; null gives an empty list.
         */
        public void setData(List<MedicineBean> drugsList) {
            if (drugsList == null){
                mAdapterDrugsList = new ArrayList<>();
            } else {
                mAdapterDrugsList = new ArrayList<>(drugsList);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 before setData has run, so the ListView can hold this adapter before any
            // data arrives.
            return mAdapterDrugsList == null ? 0 : mAdapterDrugsList.size();
        }

        @Override
        public MedicineBean getItem(int position) {
            return mAdapterDrugsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when there is no convertView, and its
            // ViewHolder is kept in the view's tag for reuse.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_drugs_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MedicineBean bean = getItem(position);
            // The bean's icon value is passed through ImageDisplayer.getSS300PicUrl and
            // UriUtils.parseUri before being set on the drawee view.
            holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(bean.icon)));
            holder.name.setText(bean.name);
            holder.summary.setText(bean.summary);
            return convertView;
        }
    }
    /**
     * Caches the three row views, looked up once per inflated row.
     */
    private class ViewHolder {
        public SimpleDraweeView icon;
        public TextView name;
        public TextView summary;

        public ViewHolder(View itemView) {
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            summary = (TextView) itemView.findViewById(R.id.description);
        }
    }

}
