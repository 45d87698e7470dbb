/*
 * Shows two pages of MyCollectionFragment behind a pair of tabs, reusing the category layout with
 * the tab labels replaced. A tab click restyles the tabs and moves the pager. The page-change
 * listener restyles them again after a swipe, so the highlight follows the visible page either
 * way.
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

public class SavedTabsFragment extends Fragment{
    ViewPager viewPager;
    SavedPagerAdapter pagerAdapter;
    TextView imageTab, textTab;
    ProgressBar progressBar;
    LinearLayout emptyLayout;
    ApiClient apiHelper;

    /**
     * An inner class, not static, so each adapter keeps a reference to its fragment. The page
     * count is fixed at two.
     */
    public class SavedPagerAdapter extends FragmentPagerAdapter {

        SavedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 or 1 is passed on as the collection page index.
            return new MyCollectionFragment().newInstance(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Position 0 marks the image-labelled tab selected; any other value marks the other tab.
     * Colours are resolved through getActivity, so the fragment has to be attached when this runs.
     */
    private void selectTab(int pos){
        if(pos == 0){
            imageTab.setTextColor(ContextCompat.getColor(getActivity(),R.color.gradient_color_1));
            textTab.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        } else{
            textTab.setTextColor(ContextCompat.getColor(getActivity(),R.color.gradient_color_1));
            imageTab.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        apiHelper = new ApiClient(getActivity());

        //Initializing the tablayout
        viewPager = view.findViewById(R.id.viewpager);
        // Three is more than the two pages, so both pages stay created once built.
        viewPager.setOffscreenPageLimit(3);
        imageTab = view.findViewById(R.id.tv_tab_image);
        textTab = view.findViewById(R.id.tv_tab_text);

        //Initializing progressbar & empty layout
        progressBar = view.findViewById(R.id.loader);
        emptyLayout = view.findViewById(R.id.ll_empty);

        // The tab labels from the layout are replaced, since this screen shares fragment_category
        // with the category tabs.
        imageTab.setText(getString(R.string.my_quotes));
        textTab.setText(getString(R.string.saved));

        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);


        //This viewpager page change listener is used to set the active tab page
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab styling in step after swipes. When a click changes the page,
                // selectTab runs again here with the same position and the same result.
                selectTab(position);
            }
        });

        //Setting up the viewpager with adapter
        pagerAdapter = new SavedPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });
        return view;
    }
}
