/*
 * Drives MainActivity and Welcome under Robolectric. The tests cover launching, the two-press
 * exit, paging through the whole book, the night-mode toggle and the resume prompt. They also
 * check PageSplitter directly on small pages. Each test seeds or reads the default shared
 * preferences that the activity keeps the page position and fresh-start flag in.
 */
package seldalor.books.sv_ponmoligal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same store whose PAGE_POSITION and FRESH_START keys MainActivity writes on exit and
     * reads on start.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<MainActivity> main;

    /**
     * setup runs the activity through create, start, resume and visible. Idling the main looper
     * then runs posted work, such as the prompt and the paging, before the pager is returned. The
     * controller is kept in main for the other helpers.
     */
    private ViewPager open(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get().findViewById(R.id.pages);
    }

    /**
     * Reads as "current / total", with the current page counted from 1.
     */
    private String indicator() {
        return ((TextView) main.get().findViewById(R.id.page_count)).getText().toString();
    }

    private static Fragment page(ViewPager pages, int i) {
        // instantiateItem returns the fragment the adapter already holds for that position or
        // makes one, so arguments can be read even for pages not on screen.
        return (Fragment) pages.getAdapter().instantiateItem(pages, i);
    }

    @After
    public void backToDefaultMode() {
        // Night mode is process-wide, so resetting it keeps the toggle test from reaching later
        // tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void launcherOpensTheBookAtItsFirstPage() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("seldalor.books.sv_ponmoligal");
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launcher).setup().get();
        // Not finishing shows that Welcome opened the book instead of exiting.
        assertFalse(welcome.isFinishing());
        // The intent Welcome started is used to build MainActivity, as the system would use it.
        ViewPager pages = open(shadowOf(welcome).getNextStartedActivity());
        assertEquals("1 / " + pages.getAdapter().getCount(), indicator());
    }

    @Test
    public void secondBackPressSavesThePageAndExitsThroughWelcome() {
        open(null).setCurrentItem(2);
        main.get().onBackPressed();
        assertEquals(" Press again to Exit... ", ShadowToast.getTextOfLatestToast());
        // The first press only warns and starts nothing.
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        main.get().onBackPressed();
        // The second press stores the current page 2 and sets FRESH_START, which is what makes the
        // next start offer to resume.
        assertEquals(2, prefs.getInt("PAGE_POSITION", 0));
        assertTrue(prefs.getBoolean("FRESH_START", false));
        Intent exit = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Fed back to Welcome, the exit intent makes it finish instead of opening the book again.
        assertTrue(Robolectric.buildActivity(Welcome.class, exit).setup().get().isFinishing());
    }

    @Test
    public void readsTheWholeBookPageByPage() throws Exception {
        ViewPager pages = open(null);
        int count = pages.getAdapter().getCount();
        assertTrue(count > 1);
        assertEquals("1 / " + count, indicator());
        String joined = "";
        // The pages, joined in order, must equal the asset file exactly, so no character is
        // dropped or repeated at a page break.
        for (int i = 0; i < count; i++) {
            joined += page(pages, i).getArguments().getCharSequence("text");
        }
        assertEquals(new Scanner(main.get().getAssets().open("Ponmoligal_content.txt"), "UTF-8")
                .useDelimiter("\\A").next(), joined);

        pages.setCurrentItem(2);
        assertEquals("3 / " + count, indicator());
        TextView shown = (TextView) page(pages, 2).getView();
        assertTrue(shown.isShown());
        // The shown TextView must carry exactly the text its fragment was given.
        assertEquals(page(pages, 2).getArguments().getCharSequence("text"), shown.getText().toString());
    }

    @Test
    public void menuTogglesNightModeAndBack() {
        open(null);
        // Each click flips the mode, first to night and then back to day.
        for (int night : new int[] {Configuration.UI_MODE_NIGHT_YES, Configuration.UI_MODE_NIGHT_NO}) {
            shadowOf(main.get()).clickMenuItem(R.id.app_mode);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(night, main.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        }
    }

    @Test
    public void resumePromptReopensAtTheChosenPage() {
        // Saved position, button (0: no prompt), page shown after the answer.
        for (int[] run : new int[][] {{2, AlertDialog.BUTTON_NEGATIVE, 2}, {2, AlertDialog.BUTTON_POSITIVE, 0}, {0, 0, 0}}) {
            // commit writes at once, so the new activity reads these values when it is created.
            prefs.edit().putInt("PAGE_POSITION", run[0]).putBoolean("FRESH_START", true).commit();
            // Clears the previous run's dialog, so a run without a prompt reads as null.
            ShadowDialog.reset();
            open(null);
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            if (run[1] == 0) {
                assertNull(prompt);
            } else {
                assertFalse(shadowOf(prompt).isCancelable());
                // Example: negative keeps saved page 2 and shows "3 / n"; positive goes back to
                // page 0 and shows "1 / n".
                prompt.getButton(run[1]).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Either answer clears FRESH_START, so the prompt appears only once.
                assertFalse(prefs.getBoolean("FRESH_START", true));
            }
            ViewPager pages = main.get().findViewById(R.id.pages);
            assertEquals(run[2], pages.getCurrentItem());
            assertEquals(run[2] + 1 + " / " + pages.getAdapter().getCount(), indicator());
        }
    }

    private static List<CharSequence> split(String text) {
        // A 30 px by 100 px page with a default TextPaint, so a short text already fills several
        // pages.
        PageSplitter splitter = new PageSplitter(30, 100, 1.0f, 0);
        splitter.append(text, new TextPaint());
        return splitter.getPages();
    }

    private static int height(String page) {
        // The empty line after a closing '\n' shows nothing.
        return new StaticLayout(page.replaceAll("\n$", ""), new TextPaint(), 30, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false).getHeight();
    }

    @Test
    public void splitterFillsEachPageAndLosesNothing() {
        String text = "";
        for (int i = 0; i < 30; i++) {
            // Every third line runs past 30 px and wraps, so source lines take different numbers
            // of layout lines.
            text += "line " + i + (i % 3 == 0 ? " runs on past the width of the page\n" : "\n");
        }
        List<CharSequence> pages = split(text);
        assertTrue(pages.size() > 2);
        String joined = "";
        for (int i = 0; i < pages.size(); i++) {
            String page = pages.get(i).toString();
            assertTrue(height(page) <= 100);
            if (i + 1 < pages.size()) {
                // One more line from the next page would not have fitted.
                assertTrue(height(page + pages.get(i + 1).subSequence(0, 4)) > 100);
            }
            joined += page;
        }
        // Nothing lost: the pages, joined, give back the input.
        assertEquals(text, joined);
        // A single line ending in '\n' gives one page, not a second empty one.
        assertEquals(1, split("one line\n").size());
    }
}
