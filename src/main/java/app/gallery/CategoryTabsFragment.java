/*
 * Shows a pager of quote lists under two text tabs that act as the tab strip. onCreateView reads
 * an optional "from" argument and builds a CategoryPagerAdapter whose pages are QuotesListFragment
 * instances. It then wires each tab's click to selectTab followed by a page switch. The
 * withFavorites flag, fixed at construction, sets both the page count and whether the favorites
 * layout stays visible. selectTab only restyles the two tabs, so every caller moves the pager
 * itself.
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

public class CategoryTabsFragment extends Fragment {
    ViewPager viewPager;
    CategoryPagerAdapter pagerAdapter;
    TextView imageTab, textTab;
    ProgressBar progressBar;
    LinearLayout emptyLayout, favoritesLayout;
    ApiClient apiHelper;
    String fromSource = "";
    public boolean withFavorites;

    /**
     * The flag is kept in a field rather than in the arguments bundle, so it is set only when the
     * fragment is built through this constructor.
     */
    public CategoryTabsFragment(boolean withFav) {
        this.withFavorites = withFav;
    }


    /**
     * Static, so it holds no reference to the enclosing fragment and needs the flag passed in.
     */
    static public class CategoryPagerAdapter extends FragmentPagerAdapter {
        boolean withFavorites;

        CategoryPagerAdapter(FragmentManager fm,boolean withFav) {
            super(fm);
            this.withFavorites=withFav;
        }

        @Override
        public int getCount() {
            // Two pages with favorites and one without, so getItem receives position 0 only, or
            // positions 0 and 1.
            if(withFavorites)
                return 2;
            else
                return 1;
        }

        @Override
        public Fragment getItem(int position) {
            // The page position becomes the list's content type: 0 loads image quotes and 1 loads
            // text quotes.
            return new QuotesListFragment().newInstance(position);
        }
    }

    /**
     * Position 0 highlights the image tab and any other value highlights the text tab. Each branch
     * gives one tab the selected colour and background and the other tab the unselected ones.
     */
    private void selectTab(int pos){
        if(pos == 0){
            imageTab.setTextColor(ContextCompat.getColor(requireActivity(),R.color.gradient_color_1));
            textTab.setTextColor(ContextCompat.getColor(requireActivity(),R.color.white));
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        } else{
            textTab.setTextColor(ContextCompat.getColor(requireActivity(),R.color.gradient_color_1));
            imageTab.setTextColor(ContextCompat.getColor(requireActivity(),R.color.white));
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_category, container, false);

        apiHelper = new ApiClient(getActivity());

        try{
            // With no arguments bundle this call throws, the catch logs it and fromSource stays
            // empty. A bundle without the key leaves fromSource null, which the check below allows
            // for.
            fromSource = getArguments().getString("from");
        }catch (Exception e){
            e.printStackTrace();
        }

        //Initializing the tablayout
        viewPager = view.findViewById(R.id.viewpager);
        // Three is more than the one or two pages the adapter offers, so every page stays created
        // once built.
        viewPager.setOffscreenPageLimit(3);
        imageTab = view.findViewById(R.id.tv_tab_image);
        textTab = view.findViewById(R.id.tv_tab_text);

        //Initializing progressbar & empty layout
        progressBar = view.findViewById(R.id.loader);
        emptyLayout = view.findViewById(R.id.ll_empty);
        favoritesLayout = view.findViewById(R.id.ll_fav);

        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        if(!withFavorites)
            favoritesLayout.setVisibility(View.GONE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        //Setting up the viewpager with adapter
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), withFavorites);
        viewPager.setAdapter(pagerAdapter);




        if(fromSource != null) {
            // Only the value "text" opens on the second page. Any other value leaves the pager at
            // page 0 with the tabs as the layout inflated them.
            if (fromSource != null && fromSource.equals("text")) {
                selectTab(1);
                viewPager.setCurrentItem(1);

            }
        }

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
