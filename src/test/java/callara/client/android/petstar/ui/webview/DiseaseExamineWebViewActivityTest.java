/*
 * Drives the disease self-check activity end to end under Robolectric. It waits for the examine
 * pages to be unpacked into the cache directory, starts the activity, and then plays link taps
 * through the web view's client. Each tap is expected to be claimed and answered with a filled
 * page loaded through loadDataWithBaseURL, which follow detects and link scans for the next link.
 * A second test calls relatedReplaceData directly to check that a treatment is copied into the
 * template as written. The helpers read the view and web fields, so they work only after the first
 * test assigns them.
 */
package callara.client.android.petstar.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import callara.client.android.Await;
import callara.client.android.library.bean.DiseaseDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;

/** The disease self-check: the examine pages from app.zip, filled from the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class DiseaseExamineWebViewActivityTest {

    /**
     * Set in the first test and read by follow and link; the second test never calls the helpers.
     */
    private WebView view;
    private ShadowWebView web;

    @Test
    public void aPositionListsSymptomsASymptomItsDiseasesADiseaseItsTreatmentAndWiki() throws Exception {
        // The pages are expected under the application's cache directory, so the path is built
        // from the Robolectric application rather than from the assets.
        final File examine = new File(RuntimeEnvironment.getApplication().getCacheDir(), "assets/app/book/examine");
        // The app unzips app.zip 1.5 s after it starts.
        Await.until("examine pages unzipped", () -> new File(examine, "examine.html").length() > 0
                && new File(examine, "examine-symptom.html").length() > 0
                && new File(examine, "examine-detail.html").length() > 0
                && new File(examine, "examine-related.html").length() > 0);
        // setup() takes the activity through create, start and resume, so its first page load has
        // been issued before the URL is read.
        DiseaseExamineWebViewActivity page = Robolectric.buildActivity(DiseaseExamineWebViewActivity.class).setup().get();
        view = (WebView) page.findViewById(R.id.web_view);
        web = shadowOf(view);
        // Ends in a slash so page names can be appended directly, as in dir + "examine.html".
        String dir = "file://" + examine.getAbsolutePath() + "/";
        assertEquals(dir + "examine.html", web.getLastLoadedUrl());

        // The query carries type, positionId and title; the title is expected back as the page
        // heading, with symptom links listed.
        String symptoms = follow(dir + "examine-symptom.html?type=1&positionId=2&title=狗狗腹部");
        assertTrue(symptoms, symptoms.contains("<h1>狗狗腹部</h1>") && symptoms.contains(">腹泻</a>"));
        // Played by hand so the activity's page-finished handler runs; the title bar is expected
        // to take the title from the query.
        web.getWebViewClient().onPageFinished(view, view.getUrl());
        assertEquals("狗狗腹部", ((TitleBar) page.findViewById(R.id.titleBar)).getTitleView().getText().toString());

        // link resolves the href against the last base URL, so follow gets an absolute URL, as a
        // real tap would report it.
        String diseases = follow(link(symptoms, "呕吐"));
        assertTrue(diseases, diseases.contains("<h1>呕吐</h1>") && diseases.contains("吐出食物")
                && diseases.contains(">犬胃肠炎</a>"));

        String disease = follow(link(diseases, "犬细小病毒病"));
        // The wiki link is matched by its canonical path, since "../disease/dog/d02.html" is
        // resolved from the examine directory and canonicalisation removes the "..".
        assertTrue(disease, disease.contains("禁食禁水") && disease.contains("呕吐、腹泻、便血")
                && disease.contains(new File(examine, "../disease/dog/d02.html").getCanonicalPath()));
    }

    @Test
    public void aTreatmentWithADollarSignIsFilledInAsWritten() {
        // Only build(), not setup(): relatedReplaceData is called directly, so no lifecycle step
        // or page load is needed.
        DiseaseExamineWebViewActivity page = Robolectric.buildActivity(DiseaseExamineWebViewActivity.class).get();
        DiseaseDetailBean bean = new DiseaseDetailBean();
        // In a regex replacement string "$5" would name a group; the assertion requires the dollar
        // sign and digit to be inserted literally.
        bean.treatment = "<p>驱虫药约$5一支</p>";
        assertEquals("<h2>治疗</h2><p>驱虫药约$5一支</p>",
                page.relatedReplaceData(new StringBuffer("<h2>治疗</h2>{{treatment}}"), bean).toString());
    }

    /** Plays a tap on a link, as the web view reports it, and waits for the page the app fills. */
    private String follow(String url) throws Exception {
        // Compared by reference below, so any new load record counts, even one whose data equals
        // the previous page.
        final ShadowWebView.LoadDataWithBaseURL before = web.getLastLoadDataWithBaseURL();
        // True means the activity took the tap itself instead of letting the web view navigate.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, url));
        // The page may not be filled synchronously, so the helper polls until the last load record
        // changes.
        Await.until("page filled for " + url, () -> web.getLastLoadDataWithBaseURL() != before);
        return web.getLastLoadDataWithBaseURL().data;
    }

    /** The link named text in a filled page, resolved against the page's base URL. */
    private String link(String html, String text) {
        // text goes into the regex unquoted, so it must hold no regex metacharacters; group 1 is
        // the href just before that link text.
        Matcher m = Pattern.compile("href=\"([^\"]*)\">" + text + "</a>").matcher(html);
        assertTrue(text, m.find());
        // The base URL ends in a slash, so appending a relative href such as a page name with its
        // query gives an absolute URL.
        return web.getLastLoadDataWithBaseURL().baseUrl + m.group(1);
    }
}
