/*
 * Shows a book text from an asset file as swipeable pages, with a page counter, a day/night toggle
 * and an offer to resume at a saved page. Once the pager has been laid out, its measured size is
 * used to split the whole text into pages, which feed an adapter and set pageCount. A posted
 * runnable reads the saved position and the FRESH_START flag from default shared preferences and
 * may show the resume dialog. A second back press saves the current page and sets FRESH_START, so
 * the next launch can offer to resume again.
 */
package seldalor.books.sv_ponmoligal;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {


    /**
     * Holds the full asset text as one string, which is handed to the splitter.
     */
    private String page_text;

    private ViewPager pagesView;
    private TextView pager_indicator;


    /**
     * Collects every line of the asset and is never cleared, so it relies on the layout listener
     * running only once.
     */
    private StringBuilder text = new StringBuilder();

    /**
     * Stays zero until the layout callback sets it from the adapter, so an indicator drawn earlier
     * reads "n / 0".
     */
    private int pageCount;

    private boolean isDayMode = true;
    private boolean isIndicatorUnset = true;
    /**
     * Arms the double-press exit; once set it is never reset.
     */
    private boolean exit_app = false;
    TextPagerAdapter textPagerAdapter;
    int modeType;


    SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate so the toggle knows which mode the activity is in;
        // isDayMode true means the next toggle switches to night mode. Any other mode keeps
        // the default of true.
        modeType = AppCompatDelegate.getDefaultNightMode();
        if (modeType == AppCompatDelegate.MODE_NIGHT_YES) {
            isDayMode = false;
        } else if (modeType == AppCompatDelegate.MODE_NIGHT_NO) {
            isDayMode = true;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mEditor = mPrefs.edit();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.action_bar_title, null);
        actionBar.setCustomView(v);

        pagesView = findViewById(R.id.pages);
        pager_indicator = findViewById(R.id.page_count);


        // Waiting for global layout means pagesView has a non-zero width and height when pages are
        // sized to it.
        pagesView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(getResources().getDimension(R.dimen.content_text_size));

                PageSplitter pageSplitter = new PageSplitter(pagesView.getWidth(),
                        pagesView.getHeight(), 1.0f, 0);

                BufferedReader reader = null;

                try {
                    reader = new BufferedReader(
                            new InputStreamReader(getAssets().open("Ponmoligal_content.txt")));

                    String mLine;
                    // readLine strips line terminators, so each line gets its '\n' back and the
                    // text always ends with one.
                    while ((mLine = reader.readLine()) != null) {
                        text.append(mLine);
                        text.append('\n');
                    }
                } catch (IOException e) {
                    // On a read failure, whatever was read before the error is still split and
                    // shown.
                    Toast.makeText(getApplicationContext(), "Error reading file!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {

                        }
                    }
                }
                page_text=String.valueOf(text);


                pageSplitter.append(page_text, textPaint);
                textPagerAdapter = new TextPagerAdapter(
                        getSupportFragmentManager(),
                        pageSplitter.getPages()
                );
                pageCount = textPagerAdapter.getCount();
                pagesView.setAdapter(textPagerAdapter);


                setUiPageViewController();
                // Removing the listener keeps the file read and the page split to a single run,
                // even though later layouts fire again.
                pagesView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        pagesView.setOnPageChangeListener(this);

        pagesView.post(new Runnable() {
            @Override
            public void run() {
                // On a first launch both defaults apply (position 0, flag true), so no dialog
                // appears; the prompt needs a saved non-zero page and a set flag.
                int position = mPrefs.getInt("PAGE_POSITION", 0);
                boolean fresh_start = mPrefs.getBoolean("FRESH_START", true);
                System.out.println("FRESH_START~~" + fresh_start);
                System.out.println("~~position9 ~~" + position + "~~");
                if (position != 0 && fresh_start) {
                    // Clearing the flag before showing the dialog means the recreate that either
                    // button triggers finds it false and does not prompt again.
                    mEditor.putBoolean("FRESH_START", false).apply();
                    resume_dialog(position);
                }

                // Refreshes the indicator for the item showing now, since no page-change event has
                // fired yet.
                onPageSelected(pagesView.getCurrentItem());
            }
        });
    }


    /**
     * Not cancelable, so the user must pick a button; each button calls recreate and then sets the
     * page on this instance's pager before dismissing.
     */
    public void resume_dialog(final int position) {
        AlertDialog.Builder alertDialog_build = new AlertDialog.Builder(this);
        alertDialog_build.setCancelable(false);
        alertDialog_build.setMessage(R.string.Question);
        alertDialog_build.setPositiveButton(R.string.start_over, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                recreate();
                pagesView.setCurrentItem(0, true);
                dialog.dismiss();
            }
        });
        alertDialog_build.setNegativeButton(R.string.resume, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                recreate();
                pagesView.setCurrentItem(position, true);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialog_build.create();
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.mode_select, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        switch (item.getItemId()) {

            case R.id.app_mode:
                // isDayMode was derived from the default night mode in onCreate, so this picks the
                // opposite mode; recreate re-runs onCreate, which reads the new mode back.
                if (isDayMode) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                recreate();
                setUiPageViewController();

                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;

        }
        return retValue;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the first selection goes through setUiPageViewController; its "1 / n" text is
        // replaced at once on the next line.
        if (isIndicatorUnset == true) {
            setUiPageViewController();
        }
        // Positions are zero-based, so selecting position 4 of 20 pages shows "5 / 20".
        pager_indicator.setText(position + 1 + " / " + pageCount);
    }



    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

    }


    private void setUiPageViewController() {
        // Clearing isIndicatorUnset makes onPageSelected call this only once.
        isIndicatorUnset = false;
        // Starts the indicator at the first page against the total computed from the splitter.
        pager_indicator.setText("1 / " + pageCount);
    }

    @Override
    public void onBackPressed() {
        // The first press only shows a toast and arms exit_app; the second saves state and leaves.
        if (exit_app == true) {
            System.out.println("Page_postion~" + pagesView.getCurrentItem());
            // commit writes synchronously, so the position and flag are stored before the next
            // activity starts.
            mEditor.putInt("PAGE_POSITION", pagesView.getCurrentItem()).commit();
            mEditor.putBoolean("FRESH_START", true).commit();
            Intent intent = new Intent(getApplicationContext(), Welcome.class);
            // CLEAR_TOP, together with the EXIT extra, is passed so Welcome can act on the exit
            // request.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);

        } else {
            Toast.makeText(this, " Press again to Exit... ", Toast.LENGTH_SHORT).show();
            exit_app = true;

        }
    }
}
