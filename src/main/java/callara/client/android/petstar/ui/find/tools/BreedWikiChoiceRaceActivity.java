/*
 * Shows a fixed list of five pet races, each with an icon and name, and opens the breed picker for
 * the race the user taps. onCreate builds the title bar and the list, attaches the adapter, then
 * calls initData. initData fills the shared mPetRaceBeans list locally and notifies the adapter,
 * which reads that same list by position. The loading view is hidden once the list has entries;
 * otherwise it shows a no-data message, and tapping it calls initData again.
 */
package callara.client.android.petstar.ui.find.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.GetPetRacesBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.petstar.ui.publicview.PetBreedChoiceThreeActivity;
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class BreedWikiChoiceRaceActivity  extends PetstarActivity {

    private LayoutInflater mLayoutInflater;

    private TitleBar mTitleBar;

    private LoadingView mLoadingView;
    private ListView mListView;

    /**
     * Backing list shared by initData, which appends to it, and the adapter, which reads it;
     * adapter position i maps to element i.
     */
    private final List<PetRaceBean> mPetRaceBeans = new ArrayList<>();
    private final BreedsRecyclerAdapter mBreedsRecyclerAdapter = new BreedsRecyclerAdapter();

    /**
     * Icons matched to races by list position, so entry i is drawn for mPetRaceBeans element i;
     * the array must hold at least as many entries as the list, five here for the five races added
     * in initData.
     */
    private int[] race_icon_resId = {R.drawable.race_icon_1,R.drawable.race_icon_2,
    R.drawable.race_icon_3,R.drawable.race_icon_4,R.drawable.race_icon_5,};

    /**
     * Starts the screen from the given activity; a null activity is ignored and nothing is
     * started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, BreedWikiChoiceRaceActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_choice_pet_race);
        initTitleBar();
        // Must be set before the list first asks the adapter for rows, since getView inflates each
        // new row with it.
        mLayoutInflater = LayoutInflater.from(this);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mListView = (ListView) findViewById(R.id.breed_recycler_view);
        Drawable d = getResources().getDrawable(R.drawable.divider);
        mListView.setDivider(d);

        // The adapter is attached while the list is still empty; initData fills it later and calls
        // notifyDataSetChanged.
        mListView.setAdapter(mBreedsRecyclerAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                          // getItem returns the PetRaceBean at the tapped position, for example
                          // position 1 gives the race with id 2.
                          PetRaceBean petRaceBean = (PetRaceBean) adapterView.getAdapter().getItem(position);
                          // Passes the race id and name on; the two false flags leave out the
                          // "all" and "other" entries.
                          PetBreedChoiceThreeActivity.launchFromWiki(getActivity(),petRaceBean.id,petRaceBean.name,false,false);

            }
        }); //通过监听机制实现点击跳转页面

        initData();
    }

    /**
     * Builds the race list in code rather than fetching it: five beans with ids 1 to 5 in display
     * order, so each id equals its position plus one. The entries are appended to mPetRaceBeans
     * rather than replacing it, and then the adapter is told to redraw.
     */
    private void initData() {

        GetPetRacesBean data = new GetPetRacesBean();
        data.races = new ArrayList<>();
        PetRaceBean dogRace = new PetRaceBean();
        dogRace.id = 1;
        dogRace.name = "狗狗";
        data.races.add(dogRace);

        PetRaceBean catRace = new PetRaceBean();
        catRace.id = 2;
        catRace.name = "猫猫";
        data.races.add(catRace);

        PetRaceBean rabbitRace = new PetRaceBean();
        rabbitRace.id = 3;
        rabbitRace.name = "兔子";
        data.races.add(rabbitRace);

        PetRaceBean rodentRace = new PetRaceBean();
        rodentRace.id = 4;
        rodentRace.name = "鼠类";
        data.races.add(rodentRace);

        PetRaceBean otherRace = new PetRaceBean();
        otherRace.id = 5;
        otherRace.name = "其它";
        data.races.add(otherRace);

        if(data.races != null) {
            mPetRaceBeans.addAll(data.races);
            mBreedsRecyclerAdapter.notifyDataSetChanged();
        }
        // With entries present the loading state is simply turned off; only an empty list shows
        // the no-data text and a retry hook that reruns this method.
        if (!mPetRaceBeans.isEmpty()) {
            mLoadingView.setLoading(false);
        } else {
            mLoadingView.setNoDataVisible("没有查找到相关品种");
            mLoadingView.setOnLoadingViewListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    initData();
                }
            });
        }
    }

    private class BreedsRecyclerAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mPetRaceBeans.size();
        }

        @Override
        public PetRaceBean getItem(int position) {
            return mPetRaceBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener looks items up by position, not by this
            // id.
            return 0;
        }

        /**
         * Reuses a recycled row when one is given, reading its holder from the tag; otherwise it
         * inflates a new row and stores a holder on it, so findViewById runs once per row view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BreedViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.wiki_choice_pet_race_list_item, null);
                holder = new BreedViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BreedViewHolder) convertView.getTag();
            }

            PetRaceBean petRaceBean = mPetRaceBeans.get(position);
            // The icon is chosen by position, not by race id: row 0 gets race_icon_1 and row 4
            // gets race_icon_5.
            holder.icon.setImageResource(race_icon_resId[position]);
            holder.name.setText(petRaceBean.name);
            return convertView;
        }
    }

    /**
     * The back arrow on the left closes the screen, and the right view is hidden.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView("宠物种族");
        mTitleBar.setRightViewIsGone();

        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Caches the icon and name views of one row so getView can rebind them without looking them up
     * again.
     */
    private class BreedViewHolder  {
        public SimpleDraweeView icon;
        public TextView name;
        public BreedViewHolder(View view) {
            icon=(SimpleDraweeView)view.findViewById(R.id.icon);
            name=(TextView)view.findViewById(R.id.name);
        }
    }
}
