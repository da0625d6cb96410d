/*
 * Runs a symptom self-check flow inside a WebView backed by HTML templates in the app's cache
 * assets folder. Every link click is intercepted and passed to loadData. For the three
 * examine-*.html pages, loadData fetches data through PetController, and an ExamineTask fills the
 * template's {{key}} placeholders off the main thread. The task then writes the result to a temp
 * file and shows it with loadDataWithBaseURL. Other URLs load directly, and the title bar and a
 * closable download bar are updated on every finished page from per-page state kept in fields.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DiseaseDetailBean;
import callara.client.android.library.bean.DiseaseSymptom;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.webview.AdvancedWebView;
import callara.client.android.uilibrary.webview.CustomWebView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.UriUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiseaseExamineWebViewActivity extends PetstarActivity {

    /**
     * Reluctant group, so "{{title}} x {{body}}" yields two matches with keys "title" and "body"
     * rather than one spanning match.
     */
    public static final String PATTERN = "\\{\\{(.*?)\\}\\}";//替换占位符正则

    /**
     * Values stored in mType to tell ExamineTask which template, replace method and temp file to
     * use.
     */
    private static final int TYPE_EXAMINE_SYMPTOM = 1;//症状自查
    private static final int TYPE_EXAMINE_DETAIL = 2;//症状详情
    private static final int TYPE_EXAMINE_RELATED = 3;//症状相关疾病
    private AdvancedWebView mWebView;
    private TitleBar mTitleBar;
    private ProgressBar mProgressBar;
    private LoadingView mLoadingView;
    private View downloadView;
    /**
     * Template texts read once in initPath, so later changes to the files on disk are not picked
     * up while the activity lives.
     */
    private StringBuffer mSymptomHtml, mDetailHtml, mRelatedHtml;
    private String mIndexPath;
    /**
     * Last URL intercepted in shouldOverrideUrlLoading; its query supplies the title and type used
     * when building the next page.
     */
    private String mCurrentUrl = "";
    /**
     * Link for the related page's "more" button; a null response leaves the earlier value in
     * place.
     */
    private String mMoreUrl = "";
    /**
     * Set in a request callback just before executeTask, and read by ExamineTask both in the
     * background and in onPostExecute.
     */
    private int mType = 0;
    /**
     * Once a page kind's bar is closed it stays hidden for that kind until the activity is
     * recreated.
     */
    private boolean mIsCloseSymptomDownloadBar = false;//标记是否关闭症状详细页下载封面的提示栏目
    private boolean mIsCloseDetailDownloadBar = false;
    private boolean mIsCloseDiseaseDownloadBar = false;
    /**
     * These names contain "Symptom", "Detail" and "Related" with capitals, which is what
     * setCurrentTitle, markCloseDownloadBar and showDownloadBar test for.
     */
    private String mSymptomFileTemp, mDetailFileTemp, mRelatedFileTemp;
    /**
     * Maps a page key ("symptom", "detail", "related", or "examineIndex" for the index) to the
     * title shown in the title bar.
     */
    private Map<String, String> mHtmlTitleName = new HashMap<>();
    private ExamineTask mTask;


    /**
     * A null activity is ignored and nothing starts.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, DiseaseExamineWebViewActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disease_examine_web_view);
        initTitleBar();
        initDownloadBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebView = (AdvancedWebView) findViewById(R.id.web_view);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);//开启JS
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setFocusable(false);//不获取焦点
        mWebView.setFocusableInTouchMode(false);
        mWebView.setClickable(false);


    }


    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // initPath must run before the load, because it sets mIndexPath and reads the templates
        // the task will later fill.
        initPath();
        mHtmlTitleName.put("examineIndex","疾病自查");
        mWebView.loadUrl(mIndexPath);
    }

    private void initDownloadBar() {
        downloadView = findViewById(R.id.download_bar);
        // Tapping the bar opens a public web page; tapping the close icon inside it hides only the
        // bar.
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), "http://www.petsite.example/wap/", PetStringUtil.getString(R.string.pet_text_1146));
            }
        });
        ImageView mCloseIcon = (ImageView) downloadView.findViewById(R.id.close_img);
        mCloseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                downloadView.setVisibility(View.GONE);
                // Records the close against the page kind of the current URL, so showDownloadBar
                // keeps it hidden on later pages of that kind.
                markCloseDownloadBar();
            }
        });

    }

    /**
     * 初始化H5文件的路径及其他相关路径
     */
    private void initPath() {
        // If the cache assets folder is missing, every path here is empty, and each template
        // buffer comes back empty from getFileInput.
        mIndexPath = getExaminePath("examine.html").toString();
        String mSymptomPath = getExaminePath("examine-symptom.html").toString();
        mSymptomHtml = getFileInput(mSymptomPath);
        String mDetailPath = getExaminePath("examine-detail.html").toString();
        mDetailHtml = getFileInput(mDetailPath);
        String mRelatedPath = getExaminePath("examine-related.html").toString();
        mRelatedHtml = getFileInput(mRelatedPath);

        // Same directory as the templates, so createNewFile can succeed whenever the templates
        // exist.
        mSymptomFileTemp = BaseApplication.app.getCacheDir().getPath() + "/assets/app/book/examine/TempSymptomFile.html";
        mDetailFileTemp = BaseApplication.app.getCacheDir().getPath() + "/assets/app/book/examine/TempDetailFile.html";
        mRelatedFileTemp = BaseApplication.app.getCacheDir().getPath() + "/assets/app/book/examine/TempRelatedFile.html";
    }

    private void setCurrentUrl(String url) {
        // Blank or about:blank URLs leave mCurrentUrl and the title map untouched.
        if (StringUtils.isEmpty(url) || url.equals("about:blank")) {
            return;
        }
        mCurrentUrl = url;
        if(url.contains("examine")){
            // Takes the text between the last '-' before ".html" and ".html", e.g.
            // "examine-detail.html?symptomId=7&title=Cough" gives key "detail", stored with title
            // "Cough".
            String key=url.substring(url.lastIndexOf("-", url.indexOf(".html")) + 1, url.indexOf(".html"));
            mHtmlTitleName.put(key,getCurrentTitle());
        }
    }


    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView("疾病自查");
        mTitleBar.setLeftViewIsBack();
        // Uses goBack, so the back arrow and the system back key behave the same.
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                goBack();
            }
        });
    }

    /**
     * Loads the stored URL directly with loadUrl, not through loadData, so no data request is
     * made.
     */
    protected void reload() {
        if (StringUtils.isEmpty(mCurrentUrl)) {
            mWebView.loadUrl(mIndexPath);
        } else {
            mWebView.loadUrl(mCurrentUrl);
        }
    }

    /**
     * 加载数据,根据URL去启动数据的请求
     *
     * @param url 请求的URL
     */
    private void loadData(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // Each examine branch only reads the file name and query of the URL, so its directory does
        // not matter.
        if (url.contains("examine-symptom.html")) {//处理症状自查
            String type = getQueryParameter(url, "type");
            String positionId = getQueryParameter(url, "positionId");
            PetController.getInstance().getPetSymptom(getContext(), type, positionId, new Listener<Map<String, Object>>() {
                @Override
                public void onNext(Controller controller, Map<String, Object> result, Object... otherResults) {
                    super.onNext(controller, result, otherResults);
                    mType = TYPE_EXAMINE_SYMPTOM;
                    executeTask(result);

                }
            });

        } else if (url.contains("examine-detail.html")) {//处理症状详情
            String type = getQueryParameter(url, "type");
            String symptomId = getQueryParameter(url, "symptomId");
            PetController.getInstance().getSymptomDetail(getContext(), symptomId, type, new Listener<List<DiseaseDetailBean>>() {
                @Override
                public void onNext(Controller controller, List<DiseaseDetailBean> result, Object... otherResults) {
                    super.onNext(controller, result, otherResults);
                    // Skipping an empty list guarantees detailReplaceData can read list.get(0).
                    if(result != null && !result.isEmpty()){
                        mType = TYPE_EXAMINE_DETAIL;
                        executeTask(result);
                    }
                }
            });
        } else if (url.contains("examine-related.html")) {//处理症状相关疾病
            // The two requests run independently; mMoreUrl is read when the related page is built,
            // so the button uses whatever value has arrived by then.
            final String diseaseId = getQueryParameter(url, "diseaseId");
            PetController.getInstance().getDiseaseRelatedMoreUrl(getContext(), diseaseId, new Listener<String>() {
                @Override
                public void onNext(Controller controller, String result, Object... otherResults) {
                    super.onNext(controller, result, otherResults);
                    if (result != null) {
                        mMoreUrl = result;
                    }
                }
            });
            PetController.getInstance().getDiseaseRelated(getContext(), diseaseId, new Listener<DiseaseDetailBean>() {
                    @Override
                    public void onNext(Controller controller, DiseaseDetailBean result, Object... otherResults) {
                        super.onNext(controller, result, otherResults);
                        if(result != null){
                            mType = TYPE_EXAMINE_RELATED;
                            executeTask(result);
                        }
                    }

            });
        } else if (url.contains("http://www.petportal.example/wap/") && !NetworkUtils.isNetworkAvailable(getContext())
                ) {//判断是否有网络
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_268));
        } else {
            // Any other URL is loaded as is, except the portal link, which is refused with a toast
            // when there is no network.
            mWebView.loadUrl(url);
        }
    }

    /**
     * 解析URL，取得URL中的参数值，
     *
     * @param url       要解析的URL
     * @param parameter URL中的参数key
     * @return 返回指定参数key的参数值
     */
    public String getQueryParameter(String url, String parameter) {
        // Returns "" when the URL cannot be parsed or the lookup throws; a key missing from a
        // parsed URI yields null from Uri.getQueryParameter.
        Uri uri = UriUtils.parseUri(url);
        if (uri != null) {
            try {
                return uri.getQueryParameter(parameter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private static StringBuffer getExaminePath(String fileName) {
        StringBuffer path = new StringBuffer();
        File cacheAssetsDir = new File(BaseApplication.app.getCacheDir(), "assets");
        // Without the cache assets folder the returned buffer stays empty instead of holding a
        // partial path.
        if (cacheAssetsDir.exists()) {
            String assetsPath = cacheAssetsDir.getAbsolutePath();
            path.append("file://").append(assetsPath).append("/app/book/examine/").append(fileName);
        }

        return path;
    }


    /**
     * 从指定的路径中读取数据，
     *
     * @param address 读取路径
     * @return html所对应的String数据
     */
    public static StringBuffer getFileInput(String address) {
        StringBuffer content = new StringBuffer();
        BufferedReader bufferedReader = null;
        String line = null;
        String path = address.replaceFirst("^file://", "");
        try {//读取指定路径的文件数据
            InputStream inputStream = new FileInputStream(path);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // Each line gets "\n", so "\r\n" endings become "\n" and the result always ends in a
            // newline; a read failure returns whatever was read before it.
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * 根据解析出来的数据去开启一个异步去替换占位符
     *
     * @param o 解析出来的数据
     */
    public void executeTask(Object o) {
        // A new task per call; the argument's type must match mType, because doInBackground casts
        // it by that value.
        mTask = new ExamineTask();
        mTask.execute(o);
    }


    private void saveHistoryHtml(String html,String filePath) {
        try {
            // Write failures are only logged, and the page is still shown from memory in
            // onPostExecute.
            createTempFile(html,filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 替换占位符数据
     */
    public StringBuffer symptomReplaceData(StringBuffer input, Map<String, Object> map) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(PATTERN);
        Matcher m = p.matcher(input);

        // When replaceData is empty, the match is skipped and the "{{key}}" text is copied
        // unchanged by the next appendReplacement or appendTail, e.g. a null title leaves
        // "{{title}}" in the page.
        while (m.find()) {
            String key = m.group(1);//匹配key

            String replaceData = null;
            if ("title".equals(key)) {
                replaceData = escapeHtml(getCurrentTitle());
            } else if ("body".equals(key)) {
                replaceData = createSymptomHtmlBody(map);
            }
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(replaceData)) {
                continue;
            }
            // quoteReplacement makes '$' and '\' in the data literal instead of group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(replaceData));
        }

        m.appendTail(sb);
        return sb;
    }

    public StringBuffer detailReplaceData(StringBuffer input, List<DiseaseDetailBean> list) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(PATTERN);
        Matcher m = p.matcher(input);
        while (m.find()) {
            String key = m.group(1);//匹配key

            String replaceData = null;
            if ("title".equals(key)) {
                replaceData = escapeHtml(getCurrentTitle());
            } else if ("description".equals(key)) {
                // Inserted without escaping, so any markup in the description renders as HTML.
                replaceData = list.get(0).description;
            } else if ("body".equals(key)) {
                replaceData = createDetailHtmlBody(list);

            }
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(replaceData)) {
                continue;
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replaceData));
        }
        m.appendTail(sb);
        return sb;
    }

    public StringBuffer relatedReplaceData(StringBuffer input, DiseaseDetailBean bean) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(PATTERN);
        Matcher m = p.matcher(input);
        while (m.find()) {
            String key = m.group(1);//匹配key

            String replaceData = null;
            if ("title".equals(key)) {
                replaceData = escapeHtml(getCurrentTitle());
            } else if ("relativeSymptoms".equals(key)) {
                // relative_symptoms and treatment go in unescaped, so any markup in them renders
                // as HTML.
                replaceData = bean.relative_symptoms;
            } else if ("treatment".equals(key)) {
                replaceData = bean.treatment;
            } else if ("url".equals(key)) {
                replaceData = createMoreUrl();
            }

            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(replaceData)) {
                continue;
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replaceData));
        }
        m.appendTail(sb);
        return sb;
    }

    private String createMoreUrl() {
        StringBuilder body = new StringBuilder();

        // An empty link yields only a line break, and no button is shown.
        if (!StringUtils.isEmpty(mMoreUrl)) {
            body.append("<div class=\"para\"><a class=\"btn-more\" href=\"")
                    .append(escapeHtml(mMoreUrl))
                    .append("\">查看更多</a></div>");
        } else {
            body.append("<br/>");
        }
        return body.toString();
    }

    private static String escapeHtml(String text) {
        // Keeps null as null so the caller's isEmpty check drops the placeholder.
        return text == null ? null : TextUtils.htmlEncode(text);
    }


    /**
     * 创建h5的body
     *
     * @param map 要显示的数据
     */
    private String createSymptomHtmlBody(Map<String, Object> map) {
        StringBuilder body = new StringBuilder();
        // Each map key becomes an <h2> heading followed by a list of its symptoms, in the map's
        // iteration order.
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                body.append("<h2>").append(escapeHtml(entry.getKey())).append("</h2>").append("\n");
                body.append("<ul>").append("\n");
                // Each value must be an ArrayList of DiseaseSymptom, or the cast throws.
                List<DiseaseSymptom> list = (ArrayList<DiseaseSymptom>) entry.getValue();
                if (list != null && !list.isEmpty()) {
                    for (DiseaseSymptom bean : list) {
                        // Example: with mCurrentUrl "...?type=2&title=Head" and a symptom id 7
                        // named "Cough", the link is
                        // "examine-detail.html?symptomId=7&type=2&title=Cough", which loadData
                        // later parses.
                        body.append("<li>")
                                .append("<a href=\"")
                                .append("examine-detail.html")
                                .append("?symptomId=")
                                .append(Uri.encode(String.valueOf(bean.id)))
                                .append("&type=")
                                .append(Uri.encode(getQueryParameter(mCurrentUrl, "type")))
                                .append("&title=")
                                .append(Uri.encode(bean.name))
                                .append("\"")
                                .append(">")
                                .append(escapeHtml(bean.name))
                                .append("</a>")
                                .append("</li>")
                                .append("\n");
                    }
                }
                body.append("</ul>").append("\n");
            }
        }
        return body.toString();
    }

    private String createDetailHtmlBody(List<DiseaseDetailBean> list) {
        StringBuilder body = new StringBuilder();

        if (list != null && !list.isEmpty()) {
            for (DiseaseDetailBean bean : list) {
                // Each disease links to "examine-related.html?diseaseId=<id>&title=<name>", the
                // two parameters the related branch and getCurrentTitle read.
                body.append("<li>")
                        .append("<a href=\"")
                        .append("examine-related.html")
                        .append("?diseaseId=")
                        .append(Uri.encode(String.valueOf(bean.id)))
                        .append("&title=")
                        .append(Uri.encode(bean.name))
                        .append("\"")
                        .append(">")
                        .append(escapeHtml(bean.name))
                        .append("</a>")
                        .append("</li>")
                        .append("\n");
            }
        }
        return body.toString();
    }

    /**
     * 保存格式化后的Html文件
     *
     * @param html     要显示的html代码
     * @param filePath 保存的路径
     */
    public void createTempFile(String html, String filePath) throws IOException {
        File mFileTemp = new File(filePath);
        // A new file is written with append on (it is empty anyway); an existing one is
        // overwritten, so the file always holds only the latest page.
        if (!mFileTemp.exists()) {
            mFileTemp.createNewFile();
            print(html, filePath,false);
        } else {
            print(html,filePath, true);

        }

    }

    /**
     * 写入数据到文件
     */
    public void print(String str,String filePath, boolean isOverride) {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;

        try {
            // FileWriter takes an append flag, so isOverride true means append false, which
            // truncates the file first.
            fileWriter = new FileWriter(filePath, !isOverride);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(str);
            bufferedWriter.newLine();
            bufferedWriter.flush();
            bufferedWriter.close();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedWriter != null)
                    bufferedWriter.close();
                if (fileWriter != null)
                    fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void setCurrentTitle(String url) {
        if (url.contains("examine.html")) {
            String mTitle=mHtmlTitleName.get("examineIndex");
            mTitleBar.setTitleView(mTitle);
        }else if (url.contains("Symptom")) {
            String mTitle=mHtmlTitleName.get("symptom");
            mTitleBar.setTitleView(mTitle);
        } else if (url.contains("Detail")) {
            String mTitle=mHtmlTitleName.get("detail");
            mTitleBar.setTitleView(mTitle);
        } else if (url.contains("Related")) {
            String mTitle=mHtmlTitleName.get("related");
            mTitleBar.setTitleView(mTitle);
        } else if (url.contains("index.html")) {
            mTitleBar.setTitleView(mWebView.getTitle());
        }
    }

    /**
     * 标记关闭下载栏
     */
    private void markCloseDownloadBar() {
        // Pages that match none of the three patterns record no close flag.
        if (mWebView.getUrl().contains("Symptom")) {
            mIsCloseSymptomDownloadBar = true;
        } else if (mWebView.getUrl().contains("Detail")) {
            mIsCloseDetailDownloadBar = true;
        } else if (mWebView.getUrl().contains("/app/book/disease/")) {
            mIsCloseDiseaseDownloadBar = true;
        }
    }

    /**
     * 显示下载栏目
     *
     * @param url 当前页面的URL
     */
    private void showDownloadBar(String url) {
        // The bar shows only on symptom, detail or disease pages whose own close flag is still
        // false; every other page hides it.
        if ((url.contains("Symptom") && !mIsCloseSymptomDownloadBar) ||
                (url.contains("Detail") && !mIsCloseDetailDownloadBar) ||
                (url.contains("/app/book/disease/") && !mIsCloseDiseaseDownloadBar)
                ) {

            downloadView.setVisibility(View.VISIBLE);
        } else {
            downloadView.setVisibility(View.GONE);
        }
    }

    /**
     * 返回当前传进的URL中获取title参数的值，
     *
     * @return title参数的value
     */
    private String getCurrentTitle() {
        // Can be null when mCurrentUrl has no title parameter.
        return getQueryParameter(mCurrentUrl, "title");
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // When the loading view reports its inner view as shown, the activity closes instead of
        // stepping back through web history.
        if (mLoadingView.isShowInnerView()) {
            super.onBackPressed();
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.onDestroy();
        }
    }

    private class MyWebViewClient extends CustomWebView.CustomWebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Runs after every load, so the title and the bar follow the URL the WebView reports.
            setCurrentTitle(mWebView.getUrl());
            showDownloadBar(mWebView.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from navigating itself; loadData decides between
            // building a page and a plain loadUrl.
            setCurrentUrl(url);//保存当前URL,然后再加载跳转到的新URL
            loadData(url);//加载新URL的数据
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The retry button reloads the last intercepted URL, or the index page if none was
            // stored yet.
            mLoadingView.setLoadFailVisible("加载失败");
            mLoadingView.setOnLoadingViewListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    mLoadingView.setLoading(false);
                    reload();
                }
            });
        }
    }

    private class MyWebChromeClient extends CustomWebView.CustomWebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Turning 100 into 0 empties the bar once loading completes.
            if (newProgress == 100) {
                newProgress = 0;
            }
            mProgressBar.setProgress(newProgress);
            // Fires only when the reported progress is exactly 40, and passes the page's html to
            // window.local_obj.showSource.
            if (newProgress == 40) {
                mWebView.loadUrl(
                        "javascript:window.local_obj.showSource('<head>'+" +
                                "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        }


    }

    private class ExamineTask extends AsyncTask<Object, Void, String> {
        @Override
        protected String doInBackground(Object... params) {

            // Returns null when called with no arguments, and "" when mType matches no known type;
            // either way onPostExecute shows nothing.
            String html = null;
            StringBuffer htmlData;
            if (params != null && params.length > 0) {
                htmlData = new StringBuffer();

                // Fills the in-memory template on the worker thread and saves a copy to that
                // type's temp file.
                if (mType == TYPE_EXAMINE_SYMPTOM) {//处理症状自查
                    htmlData = symptomReplaceData(mSymptomHtml, (Map<String, Object>) params[0]);
                    saveHistoryHtml(htmlData.toString(),mSymptomFileTemp);
                } else if (mType == TYPE_EXAMINE_DETAIL) {//处理症状详情
                    htmlData = detailReplaceData(mDetailHtml, (List<DiseaseDetailBean>) params[0]);
                    saveHistoryHtml(htmlData.toString(),mDetailFileTemp);
                } else if (mType == TYPE_EXAMINE_RELATED) {//处理症状相关疾病
                    htmlData = relatedReplaceData(mRelatedHtml, (DiseaseDetailBean) params[0]);
                    saveHistoryHtml(htmlData.toString(),mRelatedFileTemp);

                }
                html = htmlData.toString();
            }
            return html;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The mWebView check avoids loading into a view that is gone.
            if (!StringUtils.isEmpty(s) && mWebView != null) {
                String mHistoryUrl = "";
                if (mType == TYPE_EXAMINE_SYMPTOM) {
                    mHistoryUrl = "file://" + mSymptomFileTemp;
                } else if (mType == TYPE_EXAMINE_DETAIL) {
                    mHistoryUrl = "file://" + mDetailFileTemp;
                } else if (mType == TYPE_EXAMINE_RELATED) {
                    mHistoryUrl = "file://" + mRelatedFileTemp;
                }

                // Content comes from the string, not the file; the temp file URL serves as the
                // history entry, and relative links in the page resolve against the base URL.
                mWebView.loadDataWithBaseURL("file:///data/data/dravidor.tools.client.android/cache/assets/app/", s, "text/html", "UTF-8", mHistoryUrl);

            }

        }
    }


}
