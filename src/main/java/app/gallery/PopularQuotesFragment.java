package app.gallery;

import androidx.fragment.app.Fragment;

/**
 * Popular quotes (opened from the home screen): two tabs, image quotes and text quotes, each a LatestQuotesFragment page.
 */
public class PopularQuotesFragment extends TopLikedFragment {

    @Override
    Fragment page(int position) {
        return new LatestQuotesFragment().newInstance(position);
    }
}
