/*
 * Shows the diseases of one pet race as an alphabetically sectioned list with sticky headers, a
 * side index bar and a text search. The race id and name come from the launching intent. The
 * controller delivers cached and then fresh disease lists into mItems, and every list, whether
 * loaded or filtered, goes through populateAsync. There a background executor sorts the rows by a
 * stored pinyin or Latin initial and computes the section letters and their start positions. A
 * UI-thread runnable then copies those into mFilterItems, mListSectionString and mListSectionPos
 * and refreshes the adapter and index bar, while tapping a row opens that disease's introduction
 * page in a web view.
 */
package callara.client.android.petstar.ui.find.tools;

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
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.DiseaseBean;
import callara.client.android.library.bean.GetDiseasesBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.listviewfilter.IIndexBarFilter;
import callara.client.android.uilibrary.listviewfilter.IndexBarView;
import callara.client.android.uilibrary.loadingview.LoadingView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.executor.AsyncQueueExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;

public class DiseaseWikiActivity extends PetstarActivity{
    /**
     * Read from the "raceId" extra with -1 as the default; any negative value makes onCreate
     * finish without building the screen.
     */
    private int mRaceId;
    private String mRaceName;
    private TitleBar mTitleBar;
    /**
     * Preview label that shows the section letter most recently picked on the index bar.
     */
    private TextView mPreviewTextView;
    private IndexBarView mIndexBarView;
    private EditText mSearchView;
    private TextView mSearchIcon;
    private LoadingView mLoadingView;
    private StickyListHeadersListView mPinnedSectionListView;
    private Controller mLastController;
    private LayoutInflater mLayoutInflater;
    
    /**
     * mItems holds everything loaded for the race; mFilterItems is what the adapter shows and is
     * replaced only on the UI thread in populate.
     */
    private final List<DiseaseBean> mItems = new ArrayList<DiseaseBean>();
    private List<DiseaseBean> mFilterItems = new ArrayList<DiseaseBean>();
    /**
     * Start row index of each section in mFilterItems, parallel to mListSectionString: entry k is
     * where the rows of the k-th letter begin. Both lists are rebuilt only on the UI thread.
     */
    private final List<Integer> mListSectionPos = new ArrayList<Integer>();
    private final List<Object> mListSectionString = new ArrayList<Object>();
    
    private final PinnedSectionListAdapter mPinnedSectionListAdapter = new PinnedSectionListAdapter();
    
    
    /**
     * Runs a filter pass after each edit and shows the search icon only while the box is empty, so
     * the icon acts as a placeholder.
     */
    private TextWatcher mFilterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (mPinnedSectionListAdapter != null) {
                // The filter runs off the UI thread and repopulates asynchronously, so
                // notifyDataSetChanged here still shows the old rows; the new ones arrive through
                // populate.
                mPinnedSectionListAdapter.getFilter().filter(str);
                mPinnedSectionListAdapter.notifyDataSetChanged();
            }
            if (TextUtils.isEmpty(s.toString())) {
                mSearchIcon.setVisibility(View.VISIBLE);
            } else {
                mSearchIcon.setVisibility(View.GONE);
            }
        }
 
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
 
        }
 
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    };
    
    /**
     * The position comes from mListSectionPos, which updateListView hands to the index bar, so
     * picking a letter scrolls the list to that letter's first row while the preview shows the
     * letter.
     */
    private IIndexBarFilter mIndexBarFilter = new IIndexBarFilter() {
        @Override
        public void filterList(float sideIndexY, int position, String letter) {
            mPreviewTextView.setText(letter);
            mPinnedSectionListView.setSelection(position);
        }
    };
    
    /**
     * Starts the screen with the race name, used in the title, and the race id, used for the
     * disease query; a null activity is ignored.
     */
    public static void launch(Activity activity, String raceName, int raceId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, DiseaseWikiActivity.class).putExtra("raceName", raceName).putExtra("raceId", raceId));
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRaceName = getIntent().getStringExtra("raceName");
        mRaceId = getIntent().getIntExtra("raceId", -1);
        if(mRaceId < 0){
        	finish();
        }else{
        	setContentView(R.layout.activity_disease_wiki);
        	mLayoutInflater = LayoutInflater.from(this);
        	initTitleBar();
        	mSearchView = (EditText) findViewById(R.id.search_view);
        	mSearchIcon = (TextView) findViewById(R.id.search_icon);
        	mPreviewTextView = (TextView) findViewById(R.id.preview_view);
        	mIndexBarView = (IndexBarView) findViewById(R.id.indexbarview);
        	mSearchView.addTextChangedListener(mFilterTextWatcher); 
        	mPinnedSectionListView = (StickyListHeadersListView) findViewById(R.id.pinned_section_list_view);
        	mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        	
        	// Every touch on the list is forwarded to the index bar; by the OnTouchListener
        	// contract, a true return from the bar's onTouchEvent consumes the touch, so the list
        	// itself does not handle it.
        	mPinnedSectionListView.setOnTouchListener(new View.OnTouchListener() {
        		@Override
        		public boolean onTouch(View v, MotionEvent event) {
        			return mIndexBarView != null ? mIndexBarView.onTouchEvent(event) : false;
        		}
        	});
        	
        	mPinnedSectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            	@Override
            	public void onItemClick(AdapterView<?> parent, View view, int position,
            			long id) {
            		// The adapter's getItem reads mFilterItems, so the position maps to the
            		// currently filtered and sorted row, not to an index in mItems.
            		DiseaseBean bean = (DiseaseBean) parent.getAdapter().getItem(position);
            		PublicWebViewActivity.launchDiseaseWiki(getActivity(), bean.name, bean.introduceUrl);
            	}
            });
        	
        	initData();
        }
    }

    @Override
    public void finish() {
        super.finish();

    }
    
    
    /**
     * Requests the race's disease list. The listener may get cached data first and then the
     * network result, and each one replaces mItems wholesale before repopulating. This is also
     * called again by the fail view's retry.
     */
    private void initData(){
    	mLastController = PetController.getInstance().getDiseaseList(getContext(), mRaceId, new Listener<GetDiseasesBean>() {

            @Override
            public void onNext(Controller controller, GetDiseasesBean result, Object... otherResults) {
                // Clearing first makes the network result replace the cached rows instead of
                // appending to them. The loaded or no-data state set below is set again once
                // populate's UI runnable runs.
                mItems.clear();
                if (result.diseases != null) {
                	mItems.addAll(result.diseases);
                }
                populateAsync(mItems);
                if(!mItems.isEmpty()){
                    mLoadingView.setLoading(false);
                }else{
                    mLoadingView.setNoDataVisible("没有查找到相关疾病");
                }
            }

            @Override
            public void onCacheComplete(Controller controller, GetDiseasesBean result, Object... otherResults) {
            	// Cached data fills the list early; the later onNext call overwrites mItems with
            	// the network rows.
            	mItems.clear();
                if (result.diseases != null && !result.diseases.isEmpty()) {
                	mItems.addAll(result.diseases);
                }
                populateAsync(mItems);
            }
            
            @Override
            public void onCacheFail(Controller controller) {
                mLoadingView.setLoading("正在载入中,请稍候...");
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing shown yet, the fail view with a retry takes the list's place. If
                // cached rows are already visible, only a toast appears so those rows stay on
                // screen.
                if (mItems.isEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadingViewListener(new LoadingView.OnLoadingViewClickFailListener() {

                        @Override
                        public void onClickFailView() {
                            // 重试
                            initData();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }
    
    private void initTitleBar(){
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(mRaceName + "疾病");
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }
    
    /**
     * Adapter over mFilterItems. Rows use ItemViewHolder and headers use a plain ViewHolder;
     * because ItemViewHolder extends ViewHolder, the cast on reuse in getView works for both.
     */
    private class PinnedSectionListAdapter extends BaseAdapter implements StickyListHeadersAdapter, Filterable {

        @Override
        public int getCount() {
            return mFilterItems.size();
        }

        @Override
        public DiseaseBean getItem(int position) {
            return mFilterItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            getItemViewType(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.pet_disease_list_item, null);
                viewHolder = new ItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DiseaseBean bean = this.getItem(position);
            viewHolder.name.setText(bean.name);
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public View getHeaderView(int position, View convertView,
                ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.pet_disease_list_section_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(this.getItem(position).toString());
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the char code of the first character of the item's string form, so
            // consecutive rows whose strings start with the same character share one sticky
            // header.
            return this.getItem(position).toString().charAt(0);
        }

    }

    private static class ViewHolder {
        public TextView name;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    private static class ItemViewHolder extends ViewHolder {
        public ImageView icon;

        public ItemViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
        }
    }
    
    /**
     * Filter runs performFiltering on its own worker thread and publishResults on the UI thread.
     * The result then goes to populateAsync, which sorts and sections it on the executor.
     */
    private Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String constraintStr = constraint.toString();
            FilterResults result = new FilterResults();
            if (TextUtils.isEmpty(constraintStr)) {
                synchronized (this) {
                    result.count = mItems.size();
                    // With no text the result is mItems itself, not a copy, so the sort in
                    // populate reorders mItems in place.
                    result.values = mItems;
                }
            } else {
                ArrayList<DiseaseBean> filterItems = new ArrayList<DiseaseBean>();
                synchronized (this) {
                    for (DiseaseBean item : mItems) {
                        // A plain case-sensitive substring match on the name: "itis" matches
                        // "Arthritis", but "ARTH" does not.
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

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            ArrayList<DiseaseBean> filtered = (ArrayList<DiseaseBean>) results.values;
            populateAsync(filtered);
        }
    };
    
    /**
     * The first call attaches the adapter and later calls only notify it. After that, the index
     * bar is given the current section letters and positions and redrawn.
     */
    private void updateListView() {
        if (mPinnedSectionListView.getAdapter() == null) {
            mPinnedSectionListView.setAdapter(mPinnedSectionListAdapter);
        } else {
            mPinnedSectionListAdapter.notifyDataSetChanged();
        }
        mIndexBarView.setData(mIndexBarFilter, mListSectionString, mListSectionPos);
        mIndexBarView.invalidate();
    }
    
     /**
      * Queues populate on AsyncQueueExecutor, so sorting and pinyin lookups run off the UI thread.
      */
     private void populateAsync(final List<DiseaseBean> diseaseBeans) {
         // async process 
         AsyncQueueExecutor.getInstance().execute(new Runnable() {
             @Override
             public void run() {
            	 populate(diseaseBeans);
             }
         });
     }
     
     /**
      * Sorts diseaseBeans in place and records where each new initial begins, then swaps the
      * results into the shared fields on the UI thread. For sorted letters "ab", "ac" and "ba",
      * the sections come out as ["A", "B"] with positions [0, 2].
      */
     private void populate(List<DiseaseBean> diseaseBeans) {
    	final ArrayList<Object>   listSectionString = new ArrayList<Object>();
    	final ArrayList<Integer>  listSectionPos    = new ArrayList<Integer>();
    	
    	// Empty input skips the sort, so the UI step clears the list and shows the no-data
    	// message.
    	if (diseaseBeans.size() > 0) {
   	     // sort by initial letter...
   	     Collections.sort(diseaseBeans, new SortIgnoreCase());

   	        String prev_section = "";

   	        // create lists for alphabetical indexer and track section indexes
   	        for (int i = 0; i < diseaseBeans.size(); i++) {

   	        	DiseaseBean current_item = diseaseBeans.get(i);
   	        	// The comparator fills letter, but Collections.sort never compares a
   	        	// single-element list. A lone row with no letter therefore gets no section entry.
   	        	if (current_item.letter != null) {
   	        		final String current_section = current_item.letter.substring(0, 1).toUpperCase(Locale.getDefault()); // first char upper case

   	        		// A section starts only when the uppercase first character differs from the
   	        		// previous row's, so the sort must come first or a letter could appear more
   	        		// than once.
   	        		if (!prev_section.equals(current_section)) {
   	        			listSectionString.add(current_section);
   	        			listSectionPos.add(i);
   	        			prev_section = current_section;
   	        		}
   	        	}
   	        }
   	     }
   	     runOnUiThread(new Runnable() {
   			
   			@Override
   			public void run() {
   				// addAll copies the rows into the adapter's own list, so later changes to the
   				// passed list do not alter what is shown until the next populate.
   				mFilterItems.clear();
   				mFilterItems.addAll(diseaseBeans);
   				mListSectionString.clear();
   				mListSectionString.addAll(listSectionString);
   				mListSectionPos.clear();
   				mListSectionPos.addAll(listSectionPos);
   				updateListView();
   				if (mFilterItems.isEmpty()) {
   					mLoadingView.setNoDataVisible("没有找到相关疾病");
   				} else {
   					mLoadingView.setLoading(false);
   				}
   			}
   		});
     }

    
    /**
     * Returns the first pinyin reading pinyin4j gives for the first character. A character with no
     * reading falls back to itself if it is an ASCII letter, and anything else, or an empty
     * string, yields "#". For example, "Otitis" gives "O" and "3rd stage" gives "#".
     */
    private static String getPinyin(String str) {
        if (str.length() >= 1) {
            char head = str.charAt(0);
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(head);
            if (pinyins != null && pinyins.length > 0) {
                return pinyins[0];
            } else if (('a' <= head && head <= 'z' ) || ('A' <= head && head <= 'Z') ) {
                return String.valueOf(head);
            }
        }
        return "#";
    }
    
    /**
     * Compares beans by letter, ignoring case, and first computes and stores any missing letter
     * from the name. populate reads that stored value for section headers, so the sort also writes
     * to the beans.
     */
    private static class SortIgnoreCase implements Comparator<DiseaseBean> {

		@Override
		public int compare(DiseaseBean s1, DiseaseBean s2) {
			if (TextUtils.isEmpty(s1.letter)) {
				s1.letter = getPinyin(s1.name);
			}
        	if (TextUtils.isEmpty(s2.letter)) {
        		s2.letter = getPinyin(s2.name);
        	}
        	return s1.letter.compareToIgnoreCase(s2.letter);
		}

    }
}
