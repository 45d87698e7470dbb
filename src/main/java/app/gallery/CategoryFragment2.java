/*
 * Shows a two-page pager whose pages come from a fixed-count adapter, with two text views acting
 * as tab buttons above it. Swiping fires onPageSelected and clicking a tab calls selectTab and
 * then setCurrentItem, so the tab highlight and the visible page stay in step either way. Page 0
 * pairs with imageTab and every other position with textTab.
 */
package app.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorraro.HindiShayari.R;

import helpers.ApiClient;

public class CategoryFragment2 extends Fragment {

    CategoryPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TextView imageTab;
    TextView textTab;
    ProgressBar loader;
    LinearLayout emptyLayout;
    ApiClient apiClient;

    /**
     * Swaps text colour and background drawable between the two tabs, so exactly one looks
     * selected; position 0 selects imageTab and any other value selects textTab. It reads colours
     * through getActivity(), so it must only run while the fragment is attached.
     */
    private void selectTab(int pos) {
        if (pos == 0) {
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        } else {
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        apiClient = new ApiClient(getActivity());
        viewPager = v.findViewById(R.id.viewpager);
        // A limit of 3 is more than the two pages, so once both page fragments are created neither
        // is torn down on swipe.
        viewPager.setOffscreenPageLimit(3);
        imageTab = v.findViewById(R.id.tv_tab_image);
        textTab = v.findViewById(R.id.tv_tab_text);
        loader = v.findViewById(R.id.loader);
        emptyLayout = v.findViewById(R.id.ll_empty);
        // Sets the initial visibility: loader and empty layout hidden, pager shown; nothing in
        // this class changes them afterwards.
        emptyLayout.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The child fragment manager makes the page fragments children of this fragment, so they
        // follow its lifecycle.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the tab at once; setCurrentItem also fires onPageSelected when the
                // page actually changes, which repeats the same selectTab call harmlessly.
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });
        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });
        return v;
    }

    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Creates a fresh QuoteListFragment for each position, passing the position through
            // unchanged.
            return new QuoteListFragment().withContentType(position);
        }

        @Override
        public int getCount() {
            // Fixed at two so the page count matches the two tab views; a third page would have no
            // tab to highlight.
            return 2;
        }

    }
}
