package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.uilibrary.R;

/**
 * The footer row of a paged list: "loading" while the next page loads, "no more" otherwise.
 */
public class LoadMoreView extends LinearLayout {

    private final TextView mTitle;

    public LoadMoreView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.load_more_layout, this);
        mTitle = (TextView) findViewById(R.id.load_more_title);
    }

    public void loadMoreText() {
        mTitle.setText("正在加载更多...");
    }

    public void noMoreText() {
        mTitle.setText("没有更多了");
    }
}
