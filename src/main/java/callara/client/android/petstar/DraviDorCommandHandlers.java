/*
 * Routes in-app command URLs to the app's tool screens, wiki screens and a web page screen. The
 * constructor builds one CommandRouter with a URI driver and three inner handlers: "tool", "baike"
 * and "html". Each handler method carries a command alias. executeCommand passes a URL to that
 * router, which picks the matching method. Every command reads the activity through a weak
 * reference, so once the activity has been collected a command does nothing and reports nothing.
 */
package callara.client.android.petstar;

import android.app.Activity;

import com.imasson.commandrouter.CommandHandler;
import com.imasson.commandrouter.CommandRouter;
import com.imasson.commandrouter.CommandRouterBuilder;
import com.imasson.commandrouter.annotation.CommandAlias;
import com.imasson.commandrouter.annotation.HandlerAlias;
import com.imasson.commandrouter.annotation.ParamAlias;
import com.imasson.commandrouter.driver.UriDriver;

import callara.client.android.petstar.ui.find.tools.AgeConvertActivity;
import callara.client.android.petstar.ui.find.tools.BreedWikiChoiceRaceActivity;
import callara.client.android.petstar.ui.find.tools.DiseaseWikiChoiceRaceActivity;
import callara.client.android.petstar.ui.find.tools.DrugsDosageActivity;
import callara.client.android.petstar.ui.find.tools.WeightManagerActivity;
import callara.client.android.petstar.ui.find.tools.tally.TallyMainActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

import java.lang.ref.WeakReference;

public class DraviDorCommandHandlers implements CommandHandlers {
    /**
     * Held weakly, so the router does not keep the activity reachable; each command re-reads it
     * before launching.
     */
    private WeakReference<Activity> mActivityRef;
    private CommandRouter mCommandRouter;

    public DraviDorCommandHandlers(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
        // Handlers are inner-class instances so their methods can reach mActivityRef. The general
        // value converters are what the router uses to bind URI parameters to method arguments,
        // such as the url String below.
        mCommandRouter = new CommandRouterBuilder()
                .setDriver(new UriDriver())
                .addCommandHandler(new ToolCommandHandler())
                .addCommandHandler(new WikiCommandHandler())
                .addCommandHandler(new OpenCommandHandler())
                .addGeneralValueConverters()
                .build();
    }

    @Override
    public boolean executeCommand(String redirectUrl) {
        // The device index URL is rewritten to the form the router handles
        if ("youchong://pet/device/index".equals(redirectUrl)) {
            // Only an exact match is rewritten; any other URL, including this one with a query
            // string, passes through unchanged.
            redirectUrl = "youchong://pet/deviceindex";
        }
        // The first argument is passed as null, and the router's boolean result is returned to the
        // caller as is.
        return mCommandRouter.executeCommand(null, redirectUrl);
    }

    @Override
    public boolean onBackPressed() {
        // Always false, so this handler set never consumes the back key.
        return false;
    }

    @HandlerAlias("tool")
    public class ToolCommandHandler extends CommandHandler {

        /**
         * Every command in these handlers ignores checkerContainer and launches its screen from
         * the live activity.
         */
        @CommandAlias("weightTest")
        public void weightTest(Object checkerContainer) {
            if (mActivityRef.get() != null) {
                WeightManagerActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("ageConvert")
        public void ageConvert(Object checkerContainer) {
            if (mActivityRef.get() != null) {
                AgeConvertActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("medicineCalculate")
        public void medicineCalculate(Object checkerContainer) {
            if (mActivityRef.get() != null) {
                DrugsDosageActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("tallyBook")
        public void tallyBook(Object checkerContainer) {
            if (mActivityRef.get() != null) {
                TallyMainActivity.launch(mActivityRef.get());
            }
        }
    }

    @HandlerAlias("baike")
    public class WikiCommandHandler extends CommandHandler {
        @CommandAlias("breed")
        public void breed(Object checkerContainer) {
            if (mActivityRef.get() != null) {
                BreedWikiChoiceRaceActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("disease")
        public void disease(Object checkerContainer) {
            if (mActivityRef.get() != null) {
                DiseaseWikiChoiceRaceActivity.launch(mActivityRef.get());
            }
        }
    }

    @HandlerAlias("html")
    public class OpenCommandHandler extends CommandHandler {

        @CommandAlias("open")
        public void open(Object checkerContainer, @ParamAlias("url") String url) {
            if(mActivityRef.get() != null){
                // The url parameter is forwarded without validation, with an empty string as the
                // third launch argument.
                PublicWebViewActivity.launch(mActivityRef.get(), url,"");
            }
        }
    }
}
