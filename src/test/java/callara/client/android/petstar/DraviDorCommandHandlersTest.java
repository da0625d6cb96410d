package callara.client.android.petstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.petstar.ui.find.tools.AgeConvertActivity;
import callara.client.android.petstar.ui.find.tools.BreedWikiChoiceRaceActivity;
import callara.client.android.petstar.ui.find.tools.DiseaseWikiChoiceRaceActivity;
import callara.client.android.petstar.ui.find.tools.DrugsDosageActivity;
import callara.client.android.petstar.ui.find.tools.WeightManagerActivity;
import callara.client.android.petstar.ui.find.tools.tally.TallyMainActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

/** The youchong:// app commands, as the home grid and the ad banner run them. */
@RunWith(RobolectricTestRunner.class)
public class DraviDorCommandHandlersTest {

    /**
     * A plain Activity serves as the host; its shadow queues every intent started from it, and the
     * tests pop them in order.
     */
    private final Activity home = Robolectric.buildActivity(Activity.class).setup().get();
    private final DraviDorCommandHandlers commands = new DraviDorCommandHandlers(home);

    @Test
    public void eachCommandOpensItsScreen() {
        // Each row pairs a command URL with the screen class it must open; the loop pops one
        // started intent per row, so rows and intents stay in step.
        Object[][] table = {
                {"youchong://tool/weightTest", WeightManagerActivity.class},
                {"youchong://tool/ageConvert", AgeConvertActivity.class},
                {"youchong://tool/medicineCalculate", DrugsDosageActivity.class},
                {"youchong://tool/tallyBook", TallyMainActivity.class},
                {"youchong://baike/breed", BreedWikiChoiceRaceActivity.class},
                {"youchong://baike/disease", DiseaseWikiChoiceRaceActivity.class},
        };
        for (Object[] row : table) {
            // The URL doubles as the assertion message, so a failing row names itself.
            assertTrue((String) row[0], commands.executeCommand((String) row[0]));
            assertEquals((String) row[0], ((Class<?>) row[1]).getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void htmlOpenOpensThePageAtTheDecodedUrl() {
        // The query string and the non-ASCII character make the encoding matter: Uri.encode
        // escapes ':', '/', '?', '&', '=' and '狗', and the page must still load the original
        // string unchanged.
        String url = "http://www.petsite.example/wap/news.html?a=1&b=狗";
        assertTrue(commands.executeCommand("youchong://html/open?url=" + Uri.encode(url)));
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The intent is fed to a real PublicWebViewActivity, so the check covers how the page
        // itself reads the url and not just the extra.
        PublicWebViewActivity page = Robolectric.buildActivity(PublicWebViewActivity.class, intent).setup().get();
        // The WebView is taken as the first child of webLayout.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webLayout)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aUrlItCannotRunAnswersFalse() {
        assertFalse(commands.executeCommand("youchong://tool/unknown"));
        assertFalse(commands.executeCommand("youchong://pet/device/index"));
        assertFalse(commands.executeCommand("youchong://sns/share?content=x"));
        // An unencoded space in the url parameter makes html/open answer false, like the
        // unsupported paths above it.
        assertFalse(commands.executeCommand("youchong://html/open?url=a b"));
        // None of the refused URLs may have started anything.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
