/*
 * Feeds a ViewPager one fragment per page string. Each fragment gets its text through its
 * arguments bundle under the key "text" and shows it in a bare TextView built in code. Because the
 * text lives in the arguments, the state adapter can drop and recreate fragments without holding
 * the text anywhere else.
 */
package seldalor.books.sv_ponmoligal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TextPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept as passed in, so getCount and getItem always read the list's current contents.
     */
    private final List<CharSequence> pages;

    public TextPagerAdapter(FragmentManager fragmentManager, List<CharSequence> pages) {
        super(fragmentManager);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int i) {
        Bundle args = new Bundle();
        // onCreateView and the tests read the text back under the same key.
        args.putCharSequence("text", pages.get(i));
        PageFragment pageFragment = new PageFragment();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public static class PageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Same text size as PageSplitter measured with, and no padding, so the page holds it.
            TextView page = new TextView(getActivity());
            page.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.content_text_size));
            page.setIncludeFontPadding(false);
            page.setText(getArguments().getCharSequence("text"));
            return page;
        }
    }
}
