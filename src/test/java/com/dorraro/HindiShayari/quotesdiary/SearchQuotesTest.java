/*
 * Tests quote search. On the main screen, with a QuotesListFragment of type 1 shown, submitting
 * "dosti" in the menu's SearchView starts SearchQuotes with the query. That screen lists the
 * matching text quotes in a TextQuotesAdapter, with the newest first. Searching type 0 for the
 * same word shows the empty message instead. search() builds SearchQuotes directly with the
 * "search" and "pos" extras.
 */
package com.dorraro.HindiShayari.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorraro.HindiShayari.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adapters.TextQuotesAdapter;
import app.gallery.QuotesListFragment;
import testsupport.Env;

/** Search from a list's menu, the matching quotes of the list's type, and no match. */
@RunWith(RobolectricTestRunner.class)
public class SearchQuotesTest {

    @Rule
    public final Env env = new Env();

    private SearchQuotes search(String query, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchQuotes.class)
                .putExtra("search", query).putExtra("pos", type);
        return Robolectric.buildActivity(SearchQuotes.class, intent).setup().get();
    }

    @Test
    public void listSearchMenuOpensSearchThatListsMatchesOfTheListType() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, new QuotesListFragment().newInstance(1)).commitNow();
        // the options menu as the action bar builds it (the activity, then its fragments)
        Menu menu = new MenuBuilder(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // The search item's action view is a SearchView, reached through the menu filled above.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // With submit set to true, the query goes to the submit listener, which starts
        // SearchQuotes.
        searchView.setQuery("dosti", true);

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchQuotes.class.getName(), open.getComponent().getClassName());
        // The started intent is built into an activity here, because the test launches it itself.
        SearchQuotes screen = Robolectric.buildActivity(SearchQuotes.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_search);
        Env.waitUntil(() -> list.getAdapter() != null);
        // the two text quotes about "dosti", newest first, and no loading row after the last page
        assertTrue(list.getAdapter() instanceof TextQuotesAdapter);
        assertEquals(2, list.getAdapter().getItemCount());
        // Lays the list out at a fixed size so the holder at position 0 exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_quote_text);
        assertEquals("Dosti mein hisaab nahi hota", first.getText().toString());
    }

    @Test
    public void noMatchOfTheTypeShowsTheEmptyMessage() {
        // Type 0 has no quote matching "dosti", so the list stays empty.
        SearchQuotes screen = search("dosti", 0);
        TextView empty = screen.findViewById(R.id.tv_empty);
        // The empty view is shown only after loading finishes, so the test waits for it.
        Env.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.err_no_quotes_found), empty.getText().toString());
    }
}
