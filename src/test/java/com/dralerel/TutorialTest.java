/*
 * Robolectric tests of the tutorial dialog that MainActivity's toolbar opens. The "fast" choice
 * shows GuideView overlays one at a time; each is read and then dismissed, ending with the inbox
 * tab selected and the inbox's own guide showing. The "complete" choice opens InformationsActivity
 * with a web page, and "cancel" only closes the dialog. The helpers find guides as direct children
 * of the window's decor view and gather their TextView texts, so each text check also proves that
 * exactly one guide is on screen.
 */
package com.dralerel;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralerel.Old.Activities.InformationsActivity;
import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.New.Fragments.InboxFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TutorialTest extends JobSupport {

    /**
     * J34: the toolbar's tutorial button; "fast" walks three guides (the menu, the request button, the
     * inbox tab), then the inbox opens with its own guide, even for a user who had seen it before.
     */
    @Test
    public void fastTutorialWalksTheGuidesIntoTheInbox() throws Exception {
        signIn("09150000001");
        // Written and committed before launch, so the activity starts with the first-run flag
        // already false; the last assertion checks the tutorial leaves it false.
        app().getSharedPreferences("isFirstTime", 0).edit().putBoolean("isFirstTime", false).commit();
        MainActivity main = launch(MainActivity.class);

        Dialog choice = tutorialDialog(main);
        click(choice.findViewById(R.id.Tutorial_tvFast));
        // The choice dialog must be gone before the first guide is read, or both would be on
        // screen together.
        assertFalse(choice.isShowing());

        // guideText fails unless exactly one guide is attached, so each step also proves that the
        // previous guide was removed by its tap.
        assertTrue(guideText(main).contains("کیف پولت"));
        dismissGuide(main);
        assertTrue(guideText(main).contains("درخواستت را برای کارگر"));
        dismissGuide(main);
        assertTrue(guideText(main).contains("نیرو های آماده به کار"));
        dismissGuide(main);

        assertEquals(R.id.menu_bnv_Inbox, ((android.support.design.widget.BottomNavigationView)
                main.findViewById(R.id.Mainactivity_bnv)).getSelectedItemId());
        // The fragment change is waited for before the inbox's guide is read, since the container
        // may not yet hold InboxFragment right after the tab is selected.
        waitFor("the inbox", () -> main.getSupportFragmentManager().findFragmentById(R.id.Mainactivity_flo) instanceof InboxFragment);
        assertTrue(guideText(main).contains("درخواست های من"));
        // The default passed is true, so a missing key would fail this check rather than pass it.
        assertFalse(app().getSharedPreferences("isFirstTime", 0).getBoolean("isFirstTime", true));
    }

    /** J34: "complete" opens the full tutorial page; "cancel" only closes the choice. */
    @Test
    public void completeTutorialOpensItsPage() throws Exception {
        signIn("09150000002");
        MainActivity main = launch(MainActivity.class);

        Dialog choice = tutorialDialog(main);
        click(choice.findViewById(R.id.Tutorial_cancel_btn));
        assertFalse(choice.isShowing());
        // Cancel must leave no GuideView attached to the decor view.
        assertTrue(guides(main).isEmpty());

        // A new dialog is fetched, because the one cancelled above is dismissed.
        choice = tutorialDialog(main);
        click(choice.findViewById(R.id.Tutorial_tvComplete));
        assertFalse(choice.isShowing());
        InformationsActivity page = follow(main, InformationsActivity.class);
        assertEquals("آموزش", ((TextView) page.findViewById(R.id.actionbar_tvTitle)).getText().toString());
        assertEquals("http://blog.app.example/links/amozesh",
                org.robolectric.Shadows.shadowOf((WebView) page.findViewById(R.id.informationsActivity_webview)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ helpers

    private static Dialog tutorialDialog(MainActivity main) {
        // getLatestDialog returns the most recently shown dialog; finding the fast option in it
        // confirms that this is the tutorial choice and not some other dialog.
        click(main, R.id.Mainactivity_toolbar_btnAmozesh);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(R.id.Tutorial_tvFast));
        return d;
    }

    private static List<GuideView> guides(MainActivity main) {
        List<GuideView> out = new ArrayList<>();
        // Only the decor view's direct children are scanned, so a guide nested deeper would not be
        // counted.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof GuideView) out.add((GuideView) decor.getChildAt(i));
        return out;
    }

    /** The text of the one guide on screen. */
    private static String guideText(MainActivity main) {
        List<GuideView> shown = guides(main);
        assertEquals(1, shown.size());
        StringBuilder sb = new StringBuilder();
        collect(shown.get(0), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Depth-first walk that appends each TextView's text followed by a newline; the callers
        // test with contains, so the order of texts does not matter.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** A tap on the guide, which dismisses it. */
    private static void dismissGuide(MainActivity main) {
        // Taps the first guide found; the callers have already checked that exactly one is
        // showing.
        click(guides(main).get(0));
    }
}
