/*
 * Lists a fixed set of pet races, each with a bundled icon, and opens the disease list for the
 * race the user taps. onCreate sets up the title bar and list, then initData builds the five races
 * in memory, adds them to mPetRaceBeans and refreshes the adapter. Each row takes its icon from
 * race_icon_resId by position and its text from the race name. A tap passes the race's name and id
 * to DiseaseWikiActivity.launch.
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
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class DiseaseWikiChoiceRaceActivity extends PetstarActivity {
	private ListView mListView;
	private TitleBar mTitleBar;
	/**
	 * Reads mPetRaceBeans directly, so it must be notified after that list changes.
	 */
	private final BreedsRecyclerAdapter mBreedsRecyclerAdapter = new BreedsRecyclerAdapter();
	private final List<PetRaceBean> mPetRaceBeans = new ArrayList<PetRaceBean>();
	private LayoutInflater mLayoutInflater;
	private LoadingView mLoadingView;

	public static void launch(Activity activity) {
		if (activity != null) {
			activity.startActivity(new Intent(activity,
					DiseaseWikiChoiceRaceActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wiki_choice_pet_race);
		initTitleBar();
		mLayoutInflater = LayoutInflater.from(this);
		mLoadingView = (LoadingView) findViewById(R.id.loadingView);
		mListView = (ListView) findViewById(R.id.breed_recycler_view);
		Drawable divider = getResources().getDrawable(R.drawable.divider);
		mListView.setDivider(divider);
		mListView.setAdapter(mBreedsRecyclerAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PetRaceBean petRaceBean = (PetRaceBean) parent.getAdapter()
						.getItem(position);
				if (petRaceBean != null) {
					// The ids built here run from 1 to 5, all non-negative, so the disease screen
					// does not finish on them.
					DiseaseWikiActivity.launch(getActivity(),
							petRaceBean.name, petRaceBean.id);
				}
			}
		});

		initData();
	}
	
	// icons in the same order as the race list
	private int[] race_icon_resId = new int[]{
			R.drawable.race_icon_1,
			R.drawable.race_icon_2,
			R.drawable.race_icon_3,
			R.drawable.race_icon_4,
			R.drawable.race_icon_5
	};

	/**
	 * Builds the races locally instead of querying, so after each call the list holds at least
	 * these five entries and the loading view is hidden. Race order must match race_icon_resId
	 * because icons are picked by position.
	 */
	private void initData() {

		GetPetRacesBean bean = new GetPetRacesBean();
		bean.races = new ArrayList<PetRaceBean>();
		PetRaceBean dogRace = new PetRaceBean();
		dogRace.id = 1;
		dogRace.name = "狗狗";
		bean.races.add(dogRace);
		
		PetRaceBean catRace = new PetRaceBean();
		catRace.id = 2;
		catRace.name = "猫猫";
		bean.races.add(catRace);
		
		PetRaceBean rabbitRace = new PetRaceBean();
		rabbitRace.id = 3;
		rabbitRace.name = "兔子";
		bean.races.add(rabbitRace);

		PetRaceBean rodentRace = new PetRaceBean();
		rodentRace.id = 4;
		rodentRace.name = "鼠类";
		bean.races.add(rodentRace);
	
		PetRaceBean otherRace = new PetRaceBean();
		otherRace.id = 5;
		otherRace.name = "其它";
		bean.races.add(otherRace);

		if (bean.races != null) {
			mPetRaceBeans.addAll(bean.races);
			mBreedsRecyclerAdapter.notifyDataSetChanged();
		}
		if (!mPetRaceBeans.isEmpty()) {
			mLoadingView.setLoading(false);
		} else {
			mLoadingView.setNoDataVisible("没有查找到相关品种");
			// The retry calls initData again, which appends to mPetRaceBeans rather than clearing
			// it first.
			mLoadingView
					.setOnLoadingViewListener(new LoadingView.OnLoadingViewClickFailListener() {

						@Override
						public void onClickFailView() {
							// 重试
							initData();
						}
					});
		}
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mTitleBar.setLeftViewIsBack();
		mTitleBar.setTitleView("种族疾病");
		mTitleBar.setRightViewIsGone();
		mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				finish();
			}
		});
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BreedViewHolder holder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.wiki_choice_pet_race_list_item, null);
				holder = new BreedViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (BreedViewHolder) convertView.getTag();
			}

			final PetRaceBean petRaceBean = mPetRaceBeans.get(position);
			
			// The icon is chosen by row position, so race_icon_resId needs at least as many
			// entries as mPetRaceBeans, or this throws ArrayIndexOutOfBoundsException; there are
			// five of each.
			holder.icon.setImageResource(race_icon_resId[position]);
			// Each row shows the race name followed by the same suffix the disease screen uses in
			// its title.
			holder.name.setText(petRaceBean.name + "疾病");
			return convertView;
		}
	}

	private class BreedViewHolder {

		public SimpleDraweeView icon;

		public TextView name;

		public BreedViewHolder(View view) {
			icon = (SimpleDraweeView) view.findViewById(R.id.icon);
			name = (TextView) view.findViewById(R.id.name);
		}
	}
}
