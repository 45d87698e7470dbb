/*
 * Robolectric tests for the saved section that MainActivity shows after its saved menu item is
 * chosen. openSaved builds the activity, clicks that item and runs pending main-thread work.
 * page() then finds the host fragment in frame_layout and picks one of its child pages by the
 * "someInt" argument. textAt lays a list out at a fixed size so that its rows are bound before
 * they are read. One test logs in and stores a favourite before the screen opens, then checks the
 * uploads list, the highlighted tab and removal through the confirm dialog. The other test checks
 * the logged-out message.
 */
package app.gallery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorraro.HindiShayari.R;
import com.dorraro.HindiShayari.quotesdiary.MainActivity;
import com.dorraro.HindiShayari.quotesdiary.QuoteDetailsImageTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import models.Quote;
import quotes.QuoteRepository;
import testsupport.Env;

/** The saved tabs: the user's uploads (or a login message), and removable favourites. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionFragmentTest {

    @Rule
    public final Env env = new Env();

    /** Opens the saved tabs from the menu. */
    private static MainActivity openSaved() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_saved);
        // The menu click leaves fragment transactions queued on the main looper, and they must run
        // before page() can find the child pages.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** The view of a saved page: 0 uploads, 1 favourites. */
    private static View page(MainActivity main, int position) {
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            // Pages are matched by their "someInt" argument, not by their order in the child
            // fragment list.
            if (f.getArguments().getInt("someInt") == position) {
                return f.getView();
            }
        }
        // This is reached when no child page carries that position, for example before the pages
        // have been created.
        throw new AssertionError("no page " + position);
    }

    private static String textAt(RecyclerView list, int position) {
        // Without a measure and layout pass the RecyclerView binds no rows, so
        // findViewHolderForAdapterPosition would return null and the next line would fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tv_collection)).getText().toString();
    }

    @Test
    public void uploadsOfTheLoggedInUserAndFavouritesRemovedThroughTheConfirmDialog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Logging in first makes the uploads page list this user's uploads instead of the login
        // message.
        QuoteDetailsImageTest.login(context);
        QuoteRepository repository = new QuoteRepository(context);
        repository.addQuote(new Quote("13", "", "", "Tere bina yeh dil adhoora sa lagta hai", "14", "0", "0",
                "#1e88e5", "sans-serif", "#ffffff", "text", false), "text");
        // The favourite is written before the screen opens and is looked up with the same id "13"
        // and type "text", so the favourites page finds it when it first loads.
        Env.waitUntil(() -> repository.isFavorite("13", "text"));

        MainActivity main = openSaved();
        RecyclerView uploads = page(main, 0).findViewById(R.id.rv_latest);
        // The uploads page loads its rows asynchronously, so the test waits until exactly one row
        // is present.
        Env.waitUntil(() -> uploads.getAdapter().getItemCount() == 1);
        // the seed's one quote uploaded by the test user
        assertEquals("Friendship doubles joy and halves sorrow", textAt(uploads, 0));

        // a swipe that settles on the saved page highlights its tab
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // setCurrentItem with smoothScroll false settles on page 1 at once, so the tab text colour
        // can be checked right after the call.
        assertEquals(context.getColor(R.color.gradient_color_1), ((TextView) main.findViewById(R.id.tv_tab_text)).getCurrentTextColor());
        View saved = page(main, 1);
        RecyclerView favourites = saved.findViewById(R.id.rv_latest);
        // No wait is needed here because the favourite was stored before the activity was built.
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Tere bina yeh dil adhoora sa lagta hai", textAt(favourites, 0));
        favourites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_collection_remove).performClick();
        // The remove click only opens a confirm dialog. The positive button confirms it, and the
        // idle that follows runs the resulting list update before the count is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, favourites.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.err_no_quotes_found),
                ((TextView) saved.findViewById(R.id.tv_empty)).getText().toString());
    }

    @Test
    public void uploadsPageAsksToLogInWhenLoggedOut() {
        // No login happens in this test, so the uploads page shows collection_login_msg in
        // tv_empty.
        TextView empty = page(openSaved(), 0).findViewById(R.id.tv_empty);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.collection_login_msg),
                empty.getText().toString());
    }
}
