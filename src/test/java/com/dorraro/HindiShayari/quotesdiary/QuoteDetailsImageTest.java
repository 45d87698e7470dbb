/*
 * Tests the quote details screen, which opens on the quote at "pos" in the "arr" extra. The first
 * test logs in and opens row 1 of LatestFragment on the main screen. It likes the quote in
 * details, sees the count go from 20 to 21 and a sticky LikeChangeEvent with the type, position
 * and id. It then checks that returning to the main screen consumes the event and shows 21 in the
 * row. The second test, logged out, builds details from one text quote: a like opens a dialog, and
 * the favourite button adds the quote and, after confirmation, removes it again through
 * QuoteRepository. login() is public and static so other tests can use it.
 */
package com.dorraro.HindiShayari.quotesdiary;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorraro.HindiShayari.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import app.gallery.LatestFragment;
import events.AppEventBus;
import events.LikeChangeEvent;
import helpers.ApiClient;
import helpers.DeviceInfo;
import models.Quote;
import quotes.QuoteRepository;
import testsupport.Env;

/** The quote at "pos", like (logged in) back into the opening list, favourites, login prompt. */
@RunWith(RobolectricTestRunner.class)
public class QuoteDetailsImageTest {

    @Rule
    public final Env env = new Env();

    /** Logs this device in at the stand-in (user_login binds it to the user) and in DeviceInfo. */
    public static void login(Context context) throws Exception {
        DeviceInfo device = new DeviceInfo(context);
        // Only the action name, the e-mail, the password and the device id carry values; the other
        // positional arguments are blank or null. send() runs before the method goes on.
        new ApiClient(context).buildRequest("user_login", 0, "", "", "", "", "", "", "", "", "", "user@example.com",
                "secret123", "", "", device.getDeviceId(), "", null).send();
        // The login is also recorded in DeviceInfo, so the screens treat the device as logged in
        // without going through LoginActivity.
        device.setLogin("1", "Test User", "user@example.com");
    }

    private static void layout(RecyclerView list) {
        // Lays the list out at a fixed size so the holders near the top exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void likeFromAListUpdatesTheCountAndTheListTakesTheStickyEvent() throws Exception {
        login(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, new LatestFragment().newInstance(0)).commitNow();
        RecyclerView list = main.findViewById(R.id.rv_latest);
        // The adapter arrives asynchronously, and it needs more than two items so that position 1
        // can be clicked.
        Env.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The intent the row click started, used below to build details directly.
        Intent open = shadowOf(main).getNextStartedActivity();
        // Main is paused and stopped as if details covered it. The later restart and resume is the
        // return that lets the list take the sticky event.
        mainController.pause().stop();

        // the second most liked image quote (id 4, 20 likes)
        QuoteDetailsImage details = Robolectric.buildActivity(QuoteDetailsImage.class, open).setup().get();
        TextView likes = details.findViewById(R.id.tv_details_likes);
        assertEquals("20 likes", likes.getText().toString());
        details.findViewById(R.id.btn_details_like).performClick();
        Env.waitUntil(() -> likes.getText().toString().equals("21 likes"));
        LikeChangeEvent event = AppEventBus.getInstance().getStickyEvent(LikeChangeEvent.class);
        assertEquals("image", event.getType());
        // Position 1 is the row that was clicked in the list.
        assertEquals(1, event.getPosition());
        assertEquals("4", event.getQuoteId());

        details.finish();
        mainController.restart().resume();
        shadowOf(getMainLooper()).idle();
        // Once the list has consumed the sticky event it is removed, so none is left.
        assertNull(AppEventBus.getInstance().getStickyEvent(LikeChangeEvent.class));
        // Lays the list out again so row 1 rebinds with the new count.
        layout(list);
        TextView listLikes = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_quote_likes);
        assertEquals("21", listLikes.getText().toString());
    }

    @Test
    public void favouriteAddAndConfirmedRemoveAndLikeLoggedOutPromptsLogin() {
        ArrayList<Quote> quotes = new ArrayList<>();
        // No login happens in this test, so the like below goes down the logged-out path.
        quotes.add(new Quote("13", "", "", "Tere bina yeh dil adhoora sa lagta hai", "14", "0", "0", "#1e88e5",
                "sans-serif", "#ffffff", "text", false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteDetailsImage.class)
                .putExtra("pos", 0).putExtra("arr", quotes);
        QuoteDetailsImage details = Robolectric.buildActivity(QuoteDetailsImage.class, intent).setup().get();
        assertEquals("Tere bina yeh dil adhoora sa lagta hai",
                ((TextView) details.findViewById(R.id.tv_details_quote)).getText().toString());

        details.findViewById(R.id.btn_details_like).performClick();
        // A logged-out like does not send anything; it shows a dialog prompting the user to log
        // in.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        QuoteRepository repository = new QuoteRepository(details);
        Button fav = details.findViewById(R.id.btn_details_fav);
        fav.performClick();
        Env.waitUntil(() -> repository.isFavorite("13", "text"));
        // After the add, the button switches to the remove label.
        assertEquals(details.getString(R.string.details_remove_fav), fav.getText().toString());

        fav.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the removal queued on the main thread before the checks.
        shadowOf(getMainLooper()).idle();
        assertFalse(repository.isFavorite("13", "text"));
        assertEquals(details.getString(R.string.details_add_fav), fav.getText().toString());
    }
}
