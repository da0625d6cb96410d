/*
 * Builds TitleBar from an attribute set carrying barTheme, the path an XML layout takes, and
 * checks its dark and light variants. The dark bar is driven through its setters for title, back
 * arrow, right text and right image, then its click wiring and visibility switches are checked.
 * The light bar is checked for having no right image view and for showing its progress wheel and
 * title icon. Both tests go through inflate because the theme decides which layout the bar
 * inflates.
 */
package callara.client.android.uilibrary.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.uilibrary.R;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private TitleBar inflate(String theme) {
        // Mirrors setting barTheme in XML; the values used are "dark" and "light".
        return new TitleBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.barTheme, theme).build());
    }

    @Test
    public void darkBarShowsTitleBackAndRightViewsAsSet() {
        TitleBar bar = inflate("dark");
        // One child means the bar's layout was inflated into it once, not twice.
        assertEquals(1, bar.getChildCount()); // the bar's layout inflated once
        final boolean[] backClicked = {false};
        bar.setTitleView("Title");
        bar.setLeftViewIsBack();
        bar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked[0] = true;
            }
        });
        bar.setRightView("Save");
        bar.setRightImageView(R.drawable.selector_ic_back);

        assertEquals("Title", bar.getTitleView().getText().toString());
        TextView left = (TextView) bar.findViewById(R.id.leftTextView);
        // As a back button the left view shows no text, only a start drawable.
        assertEquals("", left.getText().toString());
        assertNotNull(left.getCompoundDrawables()[0]);
        // Bounds wider than zero show the drawable was sized and so can be drawn.
        assertTrue(left.getCompoundDrawables()[0].getBounds().width() > 0);
        // The listener was set through setLeftViewOnClickListener, yet the click on
        // left_view_layout, the whole left area, must reach it.
        bar.findViewById(R.id.left_view_layout).performClick();
        assertTrue(backClicked[0]);
        assertEquals("Save", bar.getRightView().getText().toString());
        assertEquals(View.VISIBLE, bar.getRightView().getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.rightImageView).getVisibility());

        // The right view becomes INVISIBLE, not GONE, so it keeps its space in the bar.
        bar.setRightViewIsGone();
        assertEquals(View.INVISIBLE, bar.getRightView().getVisibility());
        // The drawable overload shows the right view again with the icon in its end slot, index 2.
        bar.setRightView(R.drawable.selector_ic_back);
        assertEquals(View.VISIBLE, bar.getRightView().getVisibility());
        assertNotNull(bar.getRightView().getCompoundDrawables()[2]);
    }

    @Test
    public void lightBarHasNoRightImageAndShowsItsProgressWheelOnDemand() {
        TitleBar bar = inflate("light");
        bar.setTitleView("Light");
        bar.setRightImageView(R.drawable.selector_ic_back); // ignored: the light bar has no right image
        bar.setProgressWheelVisible(true);

        assertEquals("Light", bar.getTitleView().getText().toString());
        // The light layout has no rightImageView, so the earlier setRightImageView call must have
        // done nothing without throwing.
        assertNull(bar.findViewById(R.id.rightImageView));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.title_progress_wheel).getVisibility());
        bar.setTitleRightImageView(R.drawable.selector_ic_back);
        ImageView titleIcon = bar.getTitleRightImageView();
        assertEquals(View.VISIBLE, titleIcon.getVisibility());
    }
}
