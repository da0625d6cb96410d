/*
 * Lets the user pick a pet breed within one race: it requests the race's breeds, can put an entry
 * for the whole race first, sorts them by letter or pinyin with "#" last, and shows them in a
 * sticky-header list with an alphabet index bar and a name search box. Every list update, from a
 * load or from the search filter, goes through populateAsync, which copies the list, sorts it and
 * works out section labels and start rows on a background queue, then swaps mFilterItems and the
 * section lists on the UI thread. mItems holds the full loaded set that the filter searches.
 * mFilterItems is what the adapter shows and what clicks index into. A click either opens the
 * breed's wiki page or returns the chosen bean to the caller.
 */
package callara.client.android.petstar.ui.publicview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.GetPetBreedsBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.listviewfilter.IIndexBarFilter;
import callara.client.android.uilibrary.listviewfilter.IndexBarView;
import callara.client.android.uilibrary.loadingview.LoadingView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.UriUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;

import dravidor.client.android.corelibrary.ImageDisplayer;

/**
 * 宠物品种第三级别选择（可支持模糊搜索、首字母索引）
 */
public class PetBreedChoiceThreeActivity extends PetstarActivity {

    private LoadingView mLoadingView;
    private TitleBar mTitleBar;
    private StickyListHeadersListView mPinnedSectionListView;
    private EditText mSearchView;
    private TextView mSearchIcon;
    private IndexBarView mIndexBarView;
    private LayoutInflater mLayoutInflater;

    private String mRaceName;
    private String mRaceIcon = "";
    private int mRaceId;
    /**
     * When set, a made-up entry standing for the whole race is put in front of the loaded breeds.
     */
    private boolean mIsShowAllItem;
    /**
     * Picks the request type passed to getPetBreeds: 0 when set, 2 otherwise.
     */
    private boolean mIsShowOtherItem;
    /**
     * Boxed, but onCreate always fills it from the intent before the click handler unboxes it.
     */
    private Boolean isFromWiki;
    /**
     * Full breed list from the last successful load, plus the whole-race entry when enabled; the
     * search filter always reads from this list.
     */
    private List<PetBreedBean> mItems = new ArrayList<>();
    /**
     * Rows the adapter shows, in sorted order; only replaced on the UI thread at the end of
     * populate.
     */
    private List<PetBreedBean> mFilterItems = new ArrayList<>();
    /**
     * Parallel to mListSectionString: section label i starts at row mListSectionPos[i] of
     * mFilterItems, and both are rebuilt together with mFilterItems.
     */
    private List<Integer> mListSectionPos = new ArrayList<>();
    private List<String> mListSectionString = new ArrayList<>();

    /**
     * Handle returned by the latest getPetBreeds call.
     */
    private Controller mLastController;
    private final PinnedSectionListAdapter mPinnedSectionListAdapter = new PinnedSectionListAdapter();

    /**
     * Wiki mode: a tap opens the breed's page and nothing is returned, so a plain startActivity is
     * enough.
     */
    public static void launchFromWiki(final Activity activity, final int race, String name, boolean isShowAllItem, boolean isShowOtherItem) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetBreedChoiceThreeActivity.class).putExtra("raceId", race).putExtra("name", name).putExtra("isShowAllItem", isShowAllItem).putExtra("isFromWiki", true).putExtra("isShowOtherItem", isShowOtherItem));
        }
    }

    /**
     * Picker mode: the chosen PetBreedBean comes back with RESULT_OK under the extra "result".
     * Neither helper adds the "icon" extra that onCreate reads.
     */
    public static void launch(final Activity activity, final int requestCode, final int race, String name, boolean isShowAllItem, boolean isShowOtherItem) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetBreedChoiceThreeActivity.class).putExtra("raceId", race).putExtra("name", name).putExtra("isShowAllItem", isShowAllItem).putExtra("isShowOtherItem", isShowOtherItem), requestCode);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        mRaceId = intent.getIntExtra("raceId", 0);
        mRaceName = intent.getStringExtra("name");
        // Stays null unless the caller adds an "icon" extra, which replaces the empty default.
        mRaceIcon = intent.getStringExtra("icon");
        mIsShowAllItem = intent.getBooleanExtra("isShowAllItem", false);
        mIsShowOtherItem = intent.getBooleanExtra("isShowOtherItem", false);
        isFromWiki = intent.getBooleanExtra("isFromWiki", false);
        // Without a positive race id there is nothing to request, so the screen closes before its
        // layout is set; the return keeps the view lookups below from running.
        if (mRaceId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_pet_breeds);
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        mSearchView = (EditText) findViewById(R.id.search_view);
        mSearchIcon = (TextView) findViewById(R.id.search_icon);
        mIndexBarView = (IndexBarView) findViewById(R.id.indexbarview);
        mPinnedSectionListView = (StickyListHeadersListView) findViewById(R.id.pinned_section_list_view);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mSearchView.addTextChangedListener(mFilterTextWatcher);
        /** 根据触摸IndexBar的位置动态索引到相应的
         * section中 */
        mPinnedSectionListView.getWrappedList().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the list goes to the index bar first, and its return value
                // decides whether the list also handles the event.
                if (mIndexBarView != null) {
                    return mIndexBarView.onTouchEvent(event);
                } else {
                    return false;
                }
            }
        });
        mPinnedSectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mFilterItems, the sorted and possibly filtered rows, not
                // mItems.
                final PetBreedBean petBreedBean = mFilterItems.get(position);
                if (petBreedBean != null) {
                    // Wiki mode keeps this screen open and shows the breed's introduce_url page;
                    // otherwise the bean is returned and the picker closes.
                    if (isFromWiki) {
                        PublicWebViewActivity.launchBreedWiki(getActivity(), petBreedBean.name, petBreedBean.introduce_url);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("result", petBreedBean);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        mPinnedSectionListView.setAdapter(mPinnedSectionListAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Starts the breed request, which needs the list, adapter and loading view set up in
        // onCreate.
        initData();
    }

    @Override
    public void finish() {
        super.finish();
        // Drops the reference to the last request handle as the screen closes.
        if (mLastController != null) {
            mLastController = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter and emptying the lists lets go of the rows and beans this screen
        // holds.
        if (mPinnedSectionListView != null) {
            mPinnedSectionListView.setAdapter(null);
        }
        if (mItems != null) {
            mItems.clear();
        }
        if (mFilterItems != null) {
            mFilterItems.clear();
        }
        if (mListSectionPos != null) {
            mListSectionPos.clear();
        }
        if (mListSectionString != null) {
            mListSectionString.clear();
        }
    }

    private void initData() {
        final int type = mIsShowOtherItem ? 0 : 2;
        if (mLastController != null) {
            mLastController = null;
        }
        mLastController = PetController.getInstance().getPetBreeds(getContext(), mRaceId, type, new Listener<GetPetBreedsBean>() {
            @Override
            public void onNext(Controller controller, final GetPetBreedsBean result, Object... otherResults) {
                // The old set is dropped and the adapter told its data is invalid; mFilterItems
                // still holds the old rows until populate replaces them.
                mItems.clear();
                mPinnedSectionListAdapter.notifyDataSetInvalidated();
                if (result.breeds != null) {
                    if (mIsShowAllItem) {
                        // Letter "*" (char 42) sorts before any letter or pinyin key (chars from
                        // 65 up) under compareToIgnoreCase, and the comparator puts "#" last
                        // anyway, so this entry lands first, in its own "*" section.
                        final PetBreedBean allPetBreedBean = new PetBreedBean();
                        allPetBreedBean.letter = "*";
                        if (PetStringUtil.getString(R.string.pet_text_736).equals(mRaceName)) {
                            allPetBreedBean.name = PetStringUtil.getString(R.string.pet_text_500);
                        } else {
                            allPetBreedBean.name = PetStringUtil.getString(R.string.pet_text_819) + mRaceName;
                        }
                        allPetBreedBean.raceId = mRaceId;
                        allPetBreedBean.icon = mRaceIcon;
                        mItems.add(allPetBreedBean);
                    }
                    // When result.breeds is null, nothing is added, not even the whole-race entry,
                    // and the no-data view is shown.
                    mItems.addAll(result.breeds);
                }
                // Sorting and sectioning run off the UI thread. The loading state set just below
                // is set again when populate finishes.
                populateAsync(mItems);
                if (!mItems.isEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_694));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // A failure with nothing loaded turns the screen into a retry view whose click
                // calls initData again; if data is already shown, the list stays and only a toast
                // appears.
                if (mItems.isEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadingViewListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(mRaceName + PetStringUtil.getString(R.string.pet_text_930));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private TextWatcher mFilterTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit reruns the adapter's filter over the full mItems; the search icon shows
            // only while the box is empty.
            String str = s.toString();
            if (mPinnedSectionListAdapter != null) {
                mPinnedSectionListAdapter.getFilter().filter(str);
            }
            if (TextUtils.isEmpty(s.toString())) {
                mSearchIcon.setVisibility(View.VISIBLE);
            } else {
                mSearchIcon.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs on the UI thread after populate swaps in new data: it redraws, scrolls to the first row
     * when there is one, and hands the index bar the new labels and start rows together with the
     * callback it calls on a pick.
     */
    private void updateListView() {
        mPinnedSectionListAdapter.notifyDataSetChanged();
        if (mFilterItems.size() > 0) {
            mPinnedSectionListView.setSelection(0);
        }
        mIndexBarView.setData(mIndexBarFilter, mListSectionString, mListSectionPos);
        mIndexBarView.invalidate();
    }

    private IIndexBarFilter mIndexBarFilter = new IIndexBarFilter() {

        @Override
        public void filterList(final float sideIndexY, final int position, final String previewText) {
            // Jumps the inner list to the row the index bar passes in; the rows it was given come
            // from mListSectionPos.
            mPinnedSectionListView.getWrappedList().setSelection(position);
        }
    };

    private void populateAsync(final List<PetBreedBean> petBreedBeans) {
        // The worker sorts its own copy, taken here on the UI thread, never mItems itself.
        final List<PetBreedBean> items = new ArrayList<>(petBreedBeans);
        // Each call ends by replacing the shown data on the UI thread, so when a load and quick
        // typing overlap, whichever run finishes last stays on screen.
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                populate(items);
            }
        });
    }

    /**
     * Sorts the given list in place, then walks it once and opens a new section whenever the
     * upper-cased first character of letter changes. For example, letters "*", "ba", "bo", "#"
     * give labels *, B, # at rows 0, 1, 3. An empty list yields no sections and the no-match view.
     */
    private void populate(final List<PetBreedBean> petBreedBeans) {
        final ArrayList<String> listSectionString = new ArrayList<>();
        final ArrayList<Integer> listSectionPos = new ArrayList<>();
        if (petBreedBeans != null && petBreedBeans.size() > 0) {
            // 先排序
            Collections.sort(petBreedBeans, new SortIgnoreCase());

            // Letters are never empty by this point, so the first item always differs from "" and
            // opens a section.
            String prev_section = "";
            int count = petBreedBeans.size();
            for (int i = 0; i < count; i++) {
                final PetBreedBean current_item = petBreedBeans.get(i);
                // The section key is the first character of letter, upper-cased. The sort fills an
                // empty letter from the name, but a single item is never compared, so it is
                // filled here.
                if (TextUtils.isEmpty(current_item.letter)) {
                    current_item.letter = getPinyin(current_item.name);
                }
                String current_section = current_item.letter.substring(0, 1).toUpperCase(Locale.getDefault());
                if (!prev_section.equals(current_section)) {
                    listSectionString.add(current_section);
                    listSectionPos.add(i);
                    prev_section = current_section;
                }
            }
        }
        // Labels and positions are built in locals on the worker and only copied into the fields
        // here, so the adapter and index bar never see a half-built list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFilterItems.clear();
                // petBreedBeans is the worker's own sorted copy, so this copies rather than
                // aliasing it.
                mFilterItems.addAll(petBreedBeans);
                mListSectionString.clear();
                mListSectionString.addAll(listSectionString);
                mListSectionPos.clear();
                mListSectionPos.addAll(listSectionPos);
                updateListView();
                if (mFilterItems.isEmpty()) {
                    // An empty result, such as a search with no match, shows the pet_text_322
                    // message in place of the list.
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_322));
                } else {
                    mLoadingView.setLoading(false);
                }
            }
        });
    }

    /**
     * Orders by letter ignoring case, with every "#" key after all others. Empty letters are first
     * filled in from the name, so sorting writes letter on the beans it compares.
     */
    private static class SortIgnoreCase implements Comparator<PetBreedBean> {
        public int compare(PetBreedBean s1, PetBreedBean s2) {
            if (TextUtils.isEmpty(s1.letter)) {
                s1.letter = getPinyin(s1.name);
            }
            if (TextUtils.isEmpty(s2.letter)) {
                s2.letter = getPinyin(s2.name);
            }
            // "#" 排在最后
            return s1.letter.equals("#") ? (s2.letter.equals("#") ? 0 : 1) : s2.letter.equals("#") ? -1 : s1.letter.compareToIgnoreCase(s2.letter);
        }

    }

    /**
     * Builds a sort key from the first character of str: the first pinyin reading pinyin4j gives
     * for a Chinese character, the character itself for an ASCII letter, and "#" for anything
     * else. An empty string also gives "#", and so does null, since the NullPointerException from
     * length() is caught. For example, "Labrador" gives "L" and "3rd" gives "#".
     */
    private static String getPinyin(String str) {
        String s = "#";
        try {
            if (str.length() >= 1) {
                char head = str.charAt(0);
                String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(head);
                // pinyin4j gives null for a character it has no reading for, which falls through
                // to the letter test.
                if (pinyins != null && pinyins.length > 0) {
                    return pinyins[0];
                } else {
                    if (('a' <= head && head <= 'z') || ('A' <= head && head <= 'Z')) {
                        return String.valueOf(head);
                    } else {
                        return s;
                    }
                }
            }
        } catch (Exception e) {
            return s;
        }
        return s;
    }

    /**
     * Adapter over mFilterItems. Rows show the name and an icon loaded from a URL that
     * ImageDisplayer builds from bean.icon; headers are grouped by getHeaderId.
     */
    private class PinnedSectionListAdapter extends BaseAdapter implements StickyListHeadersAdapter, Filterable {
        public int getCount() {
            return mFilterItems.size();
        }

        public PetBreedBean getItem(int position) {
            return mFilterItems.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Item rows always get an ItemViewHolder, which the cast below relies on when a
                // recycled row comes back.
                convertView = mLayoutInflater.inflate(R.layout.pet_breed_list_item, null);
                viewHolder = new ItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final PetBreedBean bean = getItem(position);
            viewHolder.name.setText(bean.name);
            ((ItemViewHolder) viewHolder).icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(bean.icon)));
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.pet_breed_list_section_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final PetBreedBean petBreedBean = getItem(position);
            viewHolder.name.setText(petBreedBean.toString());
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            final PetBreedBean bean = getItem(position);
            // Rows whose toString starts with the same character share one header; this grouping
            // is separate from the letter-based sections given to the index bar.
            return bean.toString().charAt(0);
        }
    }

    private Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final String constraintStr = constraint.toString();
            final FilterResults result = new FilterResults();
            // An empty query hands back mItems itself, not a copy; populateAsync copies it before
            // sorting, so the full list is never reordered in place.
            if (TextUtils.isEmpty(constraintStr)) {
                synchronized (this) {
                    result.count = mItems.size();
                    result.values = mItems;
                }
            } else {
                ArrayList<PetBreedBean> filterItems = new ArrayList<>();
                synchronized (this) {
                    for (PetBreedBean item : mItems) {
                        // Matching is a case-sensitive substring test on name only, so letter and
                        // pinyin keys are not searched.
                        if (item.name.indexOf(constraintStr) >= 0) {
                            filterItems.add(item);
                        }
                    }
                    result.count = filterItems.size();
                    result.values = filterItems;
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Sends the matches through the same copy, sort and section pass as a fresh load.
            ArrayList<PetBreedBean> filtered = (ArrayList<PetBreedBean>) results.values;
            populateAsync(filtered);
        }

    };

    /**
     * Holder for header views, which only have a name text; ItemViewHolder adds the icon used by
     * breed rows.
     */
    private static class ViewHolder {
        public TextView name;

        public ViewHolder(final View root) {
            name = (TextView) root.findViewById(R.id.name);
        }
    }

    private static class ItemViewHolder extends ViewHolder {
        public SimpleDraweeView icon;

        public ItemViewHolder(View view) {
            super(view);
            icon = (SimpleDraweeView) view.findViewById(R.id.icon);
        }

    }
}
