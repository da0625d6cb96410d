/*
 * Hosts the tally screen, which has a title bar, two tabs that switch between a detail list and a
 * chart view, and a download bar the user can close. onCreate sets the layout and then calls
 * initView, which creates both fragments up front and wires each tab to flip a ViewFlipper and
 * swap the tab colours. initTitleBar then wires the back and add actions. The add action starts
 * TallyAddActivity for a result, and onActivityResult passes every result to both fragments so
 * either one can react to it.
 */
package callara.client.android.petstar.ui.find.tools.tally;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.find.tools.tally.fragment.TallyDetailFragment;
import callara.client.android.petstar.ui.find.tools.tally.fragment.TallyMapFragment;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.title.TitleBar;

public class TallyMainActivity extends PetstarActivity {

    /**
     * Starts the screen with a plain intent that carries no extras, so it always opens on the
     * detail tab chosen in initView.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, TallyMainActivity.class);
        context.startActivity(intent);
    }

    //切换"明细"，"图表"两个视图
    private ViewFlipper mSwitcher;
    private TextView mDetailBtn;
    private TextView mMapBtn;
    //详细记账
    private TallyDetailFragment mDetailFragment;
    //图表分析
    private TallyMapFragment mMapFragment;

    public static final int REQUEST_CODE_ADD = 0;
    private View downloadView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tally_main);
        initView();
        initTitleBar();
    }

    private void initView() {
        mSwitcher = (ViewFlipper) findViewById(R.id.Tally_switcher);
        mDetailBtn = (TextView) findViewById(R.id.Tally_btn_detail);
        mMapBtn = (TextView) findViewById(R.id.Tally_btn_map);

        // Shows flipper child 0, gives this tab the highlight colour vi and turns the other tab
        // black. The map tab below does the same with child 1.
        mDetailBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mSwitcher.setDisplayedChild(0);
                mMapBtn.setTextColor(getResources().getColor(R.color.black));
                mDetailBtn.setTextColor(getResources().getColor(R.color.vi));
            }
        });

        mMapBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mSwitcher.setDisplayedChild(1);
                mMapBtn.setTextColor(getResources().getColor(R.color.vi));
                mDetailBtn.setTextColor(getResources().getColor(R.color.black));
            }
        });

        // Detail is the default page. Its tab is given the highlighted colour below to match,
        // because no click has happened yet.
        mSwitcher.setDisplayedChild(0);
        // Both fragments are added here, each into its own container. Switching tabs therefore
        // only flips the ViewFlipper and never creates or replaces a fragment.
        loadTallyDetailFragment();
        loadTallyMapFragment();

        mDetailBtn.setTextColor(getResources().getColor(R.color.vi));

        initDownloadBar();
    }

    /**
     * Tapping the bar opens PublicWebViewActivity on a fixed page, titled from a string resource.
     * Tapping the close icon sets the bar to GONE, so it stops taking layout space.
     */
    private void initDownloadBar() {
        downloadView = findViewById(R.id.download_bar);
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(),"http://www.app-home.example/wap/", PetStringUtil.getString(R.string.pet_text_1146));
            }
        });

        ImageView closeIcon = (ImageView) downloadView.findViewById(R.id.close_img);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                downloadView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * The right-hand action starts TallyAddActivity for a result, which comes back through
     * onActivityResult below. The left action only finishes this activity.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1260));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1343));
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                TallyAddActivity.launchForResult(getActivity());
            }
        });
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Creates and commits the detail fragment only once. It returns true only when it made a new
     * fragment, and false when isDestroyedActivity reports true or the fragment already exists, so
     * repeated calls never add a second copy. commitAllowingStateLoss lets the commit go through
     * even after the activity state has been saved.
     */
    private boolean loadTallyDetailFragment() {
        boolean isSuccess = false;
        if (!isDestroyedActivity()) {
            if (mDetailFragment == null) {
                mDetailFragment = TallyDetailFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.Tally_layout_detail, mDetailFragment).commitAllowingStateLoss();
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Works the same way as loadTallyDetailFragment, but for the chart fragment and its own
     * container.
     */
    private boolean loadTallyMapFragment() {
        boolean isSuccess = false;
        if (!isDestroyedActivity()) {
            if (mMapFragment == null) {
                mMapFragment = TallyMapFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.Tally_layout_map, mMapFragment).commitAllowingStateLoss();
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Forwards results to both fragments by hand. Each fragment is null-checked because it is
     * missing if its load was skipped. Each fragment gets every request and result code and must
     * pick out the ones it handles.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != mDetailFragment) {
            mDetailFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (null != mMapFragment) {
            mMapFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
