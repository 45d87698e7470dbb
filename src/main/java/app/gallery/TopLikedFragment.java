/*
 * Builds a two-tab screen: a ViewPager whose two pages come from page(position), and two text tabs
 * whose highlight follows the pager. Tapping a tab highlights it and moves the pager, while a
 * swipe reaches selectTab through the page-change listener, so both routes end in the same
 * highlight. A subclass changes only page() to supply other fragments, as PopularQuotesFragment
 * does.
 */
package app.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorraro.HindiShayari.R;

/**
 * Top-liked quotes (opened from the home screen): two tabs, image quotes and text quotes, each a LatestFragment page.
 */
public class TopLikedFragment extends Fragment {
    ViewPager viewPager;
    TextView imageTab, textTab;

    /**
     * The page of a tab: 0 image quotes, 1 text quotes.
     */
    Fragment page(int position) {
        // The tab index is passed on to the page fragment.
        return new LatestFragment().newInstance(position);
    }

    /**
     * FragmentPagerAdapter calls getItem, and so page(), only when the fragment manager has no
     * fragment for that position yet.
     */
    class PagerAdapter extends FragmentPagerAdapter {

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return page(position);
        }

        @Override
        public int getCount() {
            // Fixed at two pages to match the two tab views.
            return 2;
        }
    }

    /**
     * 0 highlights the image tab and any other value the text tab.
     */
    private void selectTab(int pos) {
        // Any position other than 0 counts as the text tab.
        TextView selected = pos == 0 ? imageTab : textTab;
        TextView other = pos == 0 ? textTab : imageTab;
        selected.setTextColor(ContextCompat.getColor(requireActivity(), R.color.gradient_color_1));
        other.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white));
        selected.setBackgroundResource(R.drawable.bg_tab_cat_selected);
        other.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        viewPager = view.findViewById(R.id.viewpager);
        // Both pages stay alive, so switching tabs does not reload them.
        viewPager.setOffscreenPageLimit(3);
        imageTab = view.findViewById(R.id.tv_tab_image);
        textTab = view.findViewById(R.id.tv_tab_text);

        // The shared layout has an empty view and a loader that this screen does not use, so both
        // are hidden.
        view.findViewById(R.id.ll_empty).setVisibility(View.GONE);
        view.findViewById(R.id.loader).setVisibility(View.GONE);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The child fragment manager makes the pages belong to this fragment.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                // When the page actually changes, onPageSelected calls selectTab again with the
                // same value, which sets the same colours.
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
        return view;
    }
}
