/*
 * Shows either a status panel or the caller's own content, using a two-child ViewSwitcher where
 * the panel (InnerView) is added first and the content second. The panel has three sections:
 * loading (text topped by an animation), no data (text, image and an optional button), and load
 * failed (clickable text). Each outer setter first configures the panel and then calls showNext
 * only when the shown child differs from the requested state. Clicks on the failure text and the
 * no-data button go through one shared listener to the two callback fields, which may be set at
 * any time.
 */
package callara.client.android.uilibrary.loadingview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import callara.client.android.uilibrary.R;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;

public class LoadingView extends ViewSwitcher {

	private InnerView loadingView;

	private OnLoadingViewClickFailListener mOnLoadingViewListener;

	private OnLoadingViewClickNoDataListener mOnNoDataViewListener;

	/**
	 * One listener serves both clickable views and dispatches on the view id. If no callback is
	 * registered, the click is ignored.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.load_fail_text) {
				if (mOnLoadingViewListener != null) {
					mOnLoadingViewListener.onClickFailView();
				}
			} else if (v.getId() == R.id.no_data_btn) {
				if (mOnNoDataViewListener != null) {
					mOnNoDataViewListener.onClickNoData();
				}
			}
		}

	};

	public LoadingView(Context context) {
		super(context);
		init(null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	/**
	 * In the layout editor no panel is created, so the content becomes child 0 and nothing here
	 * ever switches.
	 */
	private void init(AttributeSet attrs) {
		if (!isInEditMode()) {
			loadingView = new InnerView(getContext());
			loadingView.setLoadFailViewOnClickListener(mOnClickListener);
			loadingView.setNoDataViewOnClickListener(mOnClickListener);
			// Adding the panel here makes it child 0, ahead of any content declared in XML or
			// added later.
			addView(loadingView);
		}
	}

	/**
	 * The single-argument and params-only addView overloads pass through this method, so content
	 * added either way triggers the switch. Trace: the panel makes the count 1, the content makes
	 * it 2, and setLoading(false) then sees the panel shown with state false. Since true != false,
	 * showNext is called and the content is displayed.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (getChildCount() == 2) {
			setLoading(false);
		}
	}

	public boolean isLoading() {
		// Reports the panel's section state only while the panel is the shown child; it returns
		// false whenever the content is showing, whatever the sections hold.
		if (getCurrentView() == loadingView) {
			return loadingView.isLoading();
		}

		return false;
	}

	public boolean isLoadFail() {
		if (getCurrentView() == loadingView) {
			return loadingView.isLoadFail();
		}

		return false;
	}

	public boolean isNoData() {
		if (getCurrentView() == loadingView) {
			return loadingView.isNoData();
		}

		return false;
	}

	public boolean isShowInnerView() {
		return getCurrentView() == loadingView;
	}

	/**
	 * The switch condition acts as an XOR. With the content showing and state true, (false !=
	 * true) calls showNext to reveal the panel. With the panel already showing and state true,
	 * nothing flips. A false state clears the loading text, which also stops the animation.
	 */
	public void setLoading(boolean state) {
		if (state) {
			loadingView.setLoadingViewVisible();
		} else {
			loadingView.setLoading("");
		}
		if (((getCurrentView() == loadingView) != state)) {
			showNext();
		}
	}

	/**
	 * The text is set before switching. setLoading(true) then calls setLoadingViewVisible, which
	 * makes the text visible again even if this id was 0 and hid it.
	 */
	public void setLoading(int stringResourceId) {
		loadingView.setLoading(stringResourceId);
		setLoading(true);
	}

	public void setLoading(String loadingText) {
		loadingView.setLoading(loadingText);
		setLoading(true);
	}

	/**
	 * Uses the same XOR switch as setLoading. False clears the no-data text and shows the content;
	 * true hides the loading and failure sections.
	 */
	public void setNoDataVisible(boolean state) {
		if (state) {
			loadingView.setNoDataViewVisible();
		} else {
			loadingView.setNoDataViewVisible("");
		}
		if (((getCurrentView() == loadingView) != state)) {
			showNext();
		}
	}

	public void setNoDataVisible(int stringResourceId) {
		loadingView.setNoDataViewVisible(stringResourceId);
		setNoDataVisible(true);
	}

	public void setNoDataVisible(String loadingText) {
		loadingView.setNoDataViewVisible(loadingText);
		setNoDataVisible(true);
	}

	/**
	 * Setting the image also makes the no-data section the shown panel.
	 */
	public void setNoDataDrawable(int imageResId) {
		loadingView.setNoDataViewDrawable(imageResId);
		setNoDataVisible(true);
	}

	/**
	 * Changes only the button and never switches children or sections.
	 */
	public void setNoDataButtonShow(String text) {
		loadingView.setNoDataButtonShow(text);
	}

	public void setNoDataViewBackgroundColor(int color) {
		loadingView.setNoDataViewBackgroundColor(color);
	}

	/**
	 * A true state shows the button and switches to the panel, but does not select the no-data
	 * section. The panel therefore shows whichever section was last made visible.
	 */
	public void setNoDataButtonVisible(boolean state) {
		if (state) {
			loadingView.setNoDataButtonVisible();
		} else {
			loadingView.setNoDataButtonVisible("");
		}
		if (((getCurrentView() == loadingView) != state)) {
			showNext();
		}

	}

	/**
	 * Unlike the boolean overload, this and the next two route through setNoDataVisible(true), so
	 * the no-data section is selected. Button visibility depends only on whether the id or text is
	 * empty.
	 */
	public void setNoDataButtonVisible(int stringResourceId) {
		loadingView.setNoDataButtonVisible(stringResourceId);
		setNoDataVisible(true);
	}

	public void setNoDataButtonVisible(String loadingText) {
		loadingView.setNoDataButtonVisible(loadingText);
		setNoDataVisible(true);
	}

	public void setNoDataButtonVisible(String loadingText, int textColor, int drawableId) {
		loadingView.setNoDataButtonVisible(loadingText, textColor, drawableId);
		setNoDataVisible(true);
	}

	public void setOnNoDataViewListener(OnLoadingViewClickNoDataListener listener) {
		mOnNoDataViewListener = listener;
	}

	public void setLoadFailVisible(boolean state) {
		if (state) {
			loadingView.setLoadFailViewVisible();
		} else {
			loadingView.setLoadFailViewVisible("");
		}
		if ((getCurrentView() == loadingView) != state) {
			showNext();
		}

	}

	public void setLoadFailVisible(int stringResourceId) {
		loadingView.setLoadFailViewVisible(stringResourceId);
		setLoadFailVisible(true);
	}

	public void setLoadFailVisible(String loadingText) {
		loadingView.setLoadFailViewVisible(loadingText);
		setLoadFailVisible(true);
	}

	/**
	 * These toggle the panel's own visibility only; which child the switcher shows is unchanged.
	 */
	public void gone() {
		loadingView.setVisibility(View.GONE);
	}

	public void visible() {
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the caller's text as-is, with no retry suffix appended.
	 */
	public void setLoadFailVisibleNoTryAgain(String loadingText) {
		loadingView.setLoadFailViewVisibleNoTryAgain(loadingText);
		setLoadFailVisible(true);
	}

	public void setOnLoadingViewListener(OnLoadingViewClickFailListener listener) {
		mOnLoadingViewListener = listener;
	}

	public interface OnLoadingViewClickFailListener {

		void onClickFailView();

	}

	public interface OnLoadingViewClickNoDataListener {

		void onClickNoData();

	}

	/**
	 * A horizontal panel that fills its parent, inflated from a layout holding the three sections.
	 * Each no-arg section setter makes its section visible and hides the other two. Text setters
	 * treat an empty string or an id of 0 or less as "hide the text".
	 */
	public static class InnerView extends LinearLayout {

		private final LinearLayout loadingView;

		private final LinearLayout noDataView;

		private final LinearLayout loadFailView;

		private final TextView loadingTextView;

		private final TextView loadFailTextView;

		private final TextView noDataTextView;

		private final Button noDataButton;

		private final AnimationDrawable animationDrawable;

		public InnerView(Context context) {
			super(context);
			this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			setOrientation(LinearLayout.HORIZONTAL);
			LayoutInflater.from(context).inflate(R.layout.loadingview_layout, this, true);
			// A single animation instance is placed as the top drawable of the loading text. Only
			// setLoadingViewVisible starts it; the other section setters and the empty-text
			// branches stop it.
			animationDrawable = (AnimationDrawable) getResources().getDrawable(
					R.drawable.loading_anim_drawable);
			loadingView = (LinearLayout) findViewById(R.id.loading_layout);
			noDataView = (LinearLayout) findViewById(R.id.no_data_layout);
			loadFailView = (LinearLayout) findViewById(R.id.load_fail_layout);
			loadingTextView = (TextView) findViewById(R.id.LoadingView_text);
			noDataTextView = (TextView) findViewById(R.id.no_data_text);
			noDataButton = (Button) findViewById(R.id.no_data_btn);
			loadFailTextView = (TextView) findViewById(R.id.load_fail_text);
			// The custom typeface is applied to the three text views but not to the no-data
			// button.
			Typeface typeFace = Helper.getCustomTypeface(getContext());
			loadingTextView.setTypeface(typeFace);
			noDataTextView.setTypeface(typeFace);
			loadFailTextView.setTypeface(typeFace);
			ViewUtils.setTopDrawable(loadingTextView, animationDrawable);
		}

		public void setLoadingViewVisible() {
			loadingView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			loadFailView.setVisibility(View.GONE);
			animationDrawable.start();
			loadingTextView.setVisibility(VISIBLE);
		}

		public void setLoading(int stringResourceId) {
			// A resource id of 0 or below means "no text". The text is hidden and the animation
			// stopped, so calling setLoading(0) while loading leaves the section visible with no
			// animation.
			if (stringResourceId <= 0) {
				loadingTextView.setText("");
				loadingTextView.setVisibility(View.GONE);
				animationDrawable.stop();
				loadingTextView.setVisibility(View.GONE);
			} else {
				loadingTextView.setText(stringResourceId);
				loadingTextView.setVisibility(View.VISIBLE);
			}
		}

		public void setLoading(String loadingText) {
			// A null or empty string takes the same hiding branch as an id of 0 or below.
			if (TextUtils.isEmpty(loadingText)) {
				loadingTextView.setText("");
				loadingTextView.setVisibility(View.GONE);
				animationDrawable.stop();
				loadingTextView.setVisibility(View.GONE);
			} else {
				loadingTextView.setText(loadingText);
				loadingTextView.setVisibility(View.VISIBLE);
			}
		}

		public void setNoDataViewVisible() {
			noDataView.setVisibility(View.VISIBLE);
			loadFailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			animationDrawable.stop();
			loadingTextView.setVisibility(View.GONE);
		}

		public void setNoDataViewBackgroundColor(int color) {
			noDataView.setBackgroundColor(color);
		}

		/**
		 * An empty text also stops the loading animation, even though only the no-data text is
		 * hidden.
		 */
		public void setNoDataViewVisible(String text) {
			if (TextUtils.isEmpty(text)) {
				noDataTextView.setText("");
				noDataTextView.setVisibility(View.GONE);
				animationDrawable.stop();
			} else {
				noDataTextView.setText(text);
				noDataTextView.setVisibility(View.VISIBLE);
			}
		}

		public void setNoDataViewVisible(int stringResourceId) {
			if (stringResourceId <= 0) {
				noDataTextView.setText("");
				noDataTextView.setVisibility(View.GONE);
				animationDrawable.stop();
				loadingTextView.setVisibility(View.GONE);
			} else {
				// The string is resolved explicitly here; the loading and failure overloads
				// instead pass the id straight to setText.
				noDataTextView.setText(getResources().getString(stringResourceId));
				noDataTextView.setVisibility(View.VISIBLE);
			}
		}

		public void setNoDataViewDrawable(int imageResId) {
			// Places the image above the no-data text rather than in a separate view.
			ViewUtils.setTopDrawable(noDataTextView, imageResId);
		}

		public void setNoDataButtonVisible() {
			noDataButton.setVisibility(View.VISIBLE);
		}

		public void setNoDataButtonVisible(String text) {
			if (TextUtils.isEmpty(text)) {
				noDataButton.setText("");
				noDataButton.setVisibility(View.GONE);
			} else {
				noDataButton.setText(text);
				noDataButton.setVisibility(View.VISIBLE);
			}
		}

		public void setNoDataButtonShow(String text) {
			if (TextUtils.isEmpty(text)) {
				noDataButton.setText("");
				noDataButton.setVisibility(View.GONE);
			} else {
				noDataButton.setText(text);
				noDataButton.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * The colour and background resource are applied only when the text is non-empty. An empty
		 * text hides the button and leaves its previous styling in place.
		 */
		public void setNoDataButtonVisible(String text, int textColor, int resId) {
			if (TextUtils.isEmpty(text)) {
				noDataButton.setText("");
				noDataButton.setVisibility(View.GONE);
			} else {
				noDataButton.setText(text);
				noDataButton.setVisibility(View.VISIBLE);
				noDataButton.setTextColor(textColor);
				noDataButton.setBackgroundResource(resId);
			}
		}

		public void setNoDataButtonVisible(int stringResourceId) {
			if (stringResourceId <= 0) {
				noDataButton.setText("");
				noDataButton.setVisibility(View.GONE);
			} else {
				noDataButton.setText(stringResourceId);
				noDataButton.setVisibility(View.VISIBLE);
			}
		}

		public void setNoDataViewOnClickListener(OnClickListener listener) {
			noDataButton.setOnClickListener(listener);
		}

		public void setLoadFailViewVisible() {
			loadFailView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			animationDrawable.stop();
			loadingTextView.setVisibility(View.GONE);
		}

		public void setLoadFailViewVisible(String text) {
			// With an empty text, the previous failure text stays in the view but is hidden,
			// unlike the other empty branches, which also clear it.
			if (TextUtils.isEmpty(text)) {
				loadFailTextView.setVisibility(View.GONE);
				animationDrawable.stop();
				loadingTextView.setVisibility(View.GONE);
			} else {
				// A fixed suffix is appended to the caller's text;
				// setLoadFailViewVisibleNoTryAgain shows the text without it.
				loadFailTextView.setText(text + ", 请点击重试");
				loadFailTextView.setVisibility(View.VISIBLE);
			}
		}

		public void setLoadFailViewVisibleNoTryAgain(String text) {
			if (TextUtils.isEmpty(text)) {
				loadFailTextView.setText("");
				loadFailTextView.setVisibility(View.GONE);
				animationDrawable.stop();
				loadingTextView.setVisibility(View.GONE);
			} else {
				loadFailTextView.setText(text);
				loadFailTextView.setVisibility(View.VISIBLE);
			}
		}

		public void setLoadFailViewVisible(int stringResourceId) {
			if (stringResourceId <= 0) {
				loadFailTextView.setText("");
				loadFailTextView.setVisibility(View.GONE);
				animationDrawable.stop();
				loadingTextView.setVisibility(View.GONE);
			} else {
				loadFailTextView.setText(stringResourceId);
				loadFailTextView.setVisibility(View.VISIBLE);
			}
		}

		public void setLoadFailViewOnClickListener(OnClickListener listener) {
			loadFailTextView.setOnClickListener(listener);
		}

		/**
		 * These three read section visibility. After any no-arg section setter, exactly one of
		 * them is true. Before such a call, the result depends on the visibilities set in the
		 * inflated layout.
		 */
		public boolean isLoading() {
			return loadingView.getVisibility() == View.VISIBLE;
		}

		public boolean isNoData() {
			return noDataView.getVisibility() == View.VISIBLE;
		}

		public boolean isLoadFail() {
			return loadFailView.getVisibility() == View.VISIBLE;
		}

	}

}
