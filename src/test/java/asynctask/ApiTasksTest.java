/*
 * Robolectric tests that run the asynctask classes directly against env.server. request() fills
 * the long positional buildRequest argument list from the few values each call needs. fetch, like
 * and forgot each start a task and wait until its callback has stored a status. Page and Recorder
 * write the status last, so once it is non-null the other fields are already set. The tests cover
 * paging bounds, error codes and a failing server, a login followed by an upload the uploader can
 * read back, like toggling counted per device, and password reset answers for known and unknown
 * emails.
 */
package asynctask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import helpers.ApiClient;
import interfaces.FetchCallback;
import interfaces.LikeCallback;
import interfaces.LoginCallback;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import models.Quote;
import network.ApiRequest;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.Env;

/** The API tasks against the API stand-in: paging, error codes, upload, likes, password reset. */
@RunWith(RobolectricTestRunner.class)
public class ApiTasksTest {
    @Rule
    public final Env env = new Env();
    private ApiClient api;

    @Before
    public void setUp() throws Exception {
        api = new ApiClient(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pagePastTheLastComesBackEmpty() {
        Page first = fetch("text_quotes_latest", 1, "dev-1");
        assertEquals("1", first.status);
        assertEquals(10, first.items.size());
        // This is a ceiling division. For example, a total of 12 gives (12+9)/10 = 2 pages, and
        // the last page must then hold 12 - 10 = 2 items.
        int lastPage = (first.total + 9) / 10;
        assertEquals(first.total - (lastPage - 1) * 10, fetch("text_quotes_latest", lastPage, "dev-1").items.size());
        // A page past the end still reports status "1", with an empty list rather than an error;
        // an empty page is what ends paging.
        Page past = fetch("text_quotes_latest", lastPage + 1, "dev-1");
        assertEquals("1", past.status);
        assertTrue(past.items.isEmpty());
    }

    @Test
    public void errorCodesAndFailedCallsReachTheCallback() {
        // An empty device id is answered with code -1, and the id "banned-device" with code -2,
        // each with its own message.
        Page unauthorized = fetch("image_quotes_latest", 1, "");
        assertEquals("-1", unauthorized.code);
        assertEquals("Unauthorized access", unauthorized.message);
        Page banned = fetch("image_quotes_latest", 1, "banned-device");
        assertEquals("-2", banned.code);
        assertEquals("Your device is blocked", banned.message);
        env.server.setDown(true);
        Page down = fetch("image_quotes_latest", 1, "dev-1");
        // When the server is down the callback is still reached, with status "0" and an empty
        // list. Without it, the wait in fetch would never see a status.
        assertEquals("0", down.status);
        assertTrue(down.items.isEmpty());
    }

    @Test
    public void uploadIsListedForItsUploader() throws Exception {
        // One-element slots in an array let the anonymous callback store results that the test
        // thread reads after the wait.
        String[] login = new String[2];
        new LoginTask(new LoginCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String status, String code, String message, String userId, String name) {
                login[0] = status;
                login[1] = name;
            }
        }, request("user_login", 0, "", "", "", "", "user@example.com", "secret123", "dev-up", null)).execute();
        Env.waitUntil(() -> login[0] != null);
        assertEquals("1", login[0]);
        assertEquals("Test User", login[1]);

        int before = fetch("user_uploads", 1, "dev-up").total;
        File image = File.createTempFile("sunset", ".png");
        // Besides the start of the PNG signature, the bytes include CR, LF and '-' characters,
        // which multipart bodies use as delimiters. The byte-for-byte comparison at the end
        // therefore shows the file arrived unchanged.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3, '\r', '\n', '-', '-'};
        Files.write(image.toPath(), bytes);
        String[] upload = new String[3];
        // The upload is sent with category "2", tag "sunset", the temporary file and the same
        // device id used for the login.
        new UploadTask(new Recorder(upload), request("upload_image_quote", 0, "", "", "2", "sunset", "", "", "dev-up", image))
                .execute();
        Env.waitUntil(() -> upload[0] != null);
        // Recorder fills the slots as status, code and message.
        assertArrayEquals(new String[]{"1", "1", "Uploaded"}, upload);

        Page mine = fetch("user_uploads", 1, "dev-up");
        assertEquals(before + 1, mine.total);
        // The new upload is expected as the first item of the first page of user_uploads, and its
        // image URL must serve exactly the bytes that were written.
        try (InputStream in = new URL(mine.items.get(0).getImageUrl()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void likesToggleAndCountPerDevice() {
        // The count is read before any like, because the likes below depend on it.
        int seedLikes = Integer.parseInt(find("1", "dev-a").getLikeCount());
        assertEquals("1", like("1", "1", "dev-a")[1]);
        assertEquals("1", like("1", "1", "dev-b")[1]);
        // Device dev-a likes and then unlikes, while dev-b only likes. With a seed count of 5, for
        // example, the count goes to 7 and then back to 6.
        String[] unlike = like("1", "0", "dev-a");
        assertEquals("1", unlike[0]);
        assertEquals("0", unlike[1]);

        Quote seenByA = find("1", "dev-a");
        assertFalse(seenByA.isLiked());
        assertEquals(String.valueOf(seedLikes + 1), seenByA.getLikeCount());
        // The liked flag depends on the device asking: after the toggles dev-a sees the quote as
        // not liked and dev-b sees it as liked.
        assertTrue(find("1", "dev-b").isLiked());
    }

    @Test
    public void forgotPasswordTellsKnownFromUnknownEmail() {
        assertArrayEquals(new String[]{"1", "1", "Password reset link sent to user@example.com"},
                forgot("user@example.com"));
        // An unknown email still gets status "1", and only the code "0" and the message tell it
        // apart from a known one.
        assertArrayEquals(new String[]{"1", "0", "Email address not found"}, forgot("nobody@example.com"));
    }

    private String[] forgot(String email) {
        String[] result = new String[3];
        new ForgotPasswordTask(new Recorder(result), request("forgot_pass", 0, "", "", "", "", email, "", "", null))
                .execute();
        Env.waitUntil(() -> result[0] != null);
        return result;
    }

    private String[] like(String quoteId, String like, String device) {
        String[] result = new String[3];
        new ImageLikeTask(new Recorder(result), request("get_image_like", 0, quoteId, like, "", "", "", "", device, null))
                .execute();
        Env.waitUntil(() -> result[0] != null);
        return result;
    }

    /** The image quote with this id, as the device sees it in the latest list. */
    private Quote find(String id, String device) {
        // The loop has no upper bound. Once past the last page, the assertion on an empty page
        // ends it with a failure.
        for (int page = 1; ; page++) {
            Page p = fetch("image_quotes_latest", page, device);
            assertFalse("quote " + id + " not listed", p.items.isEmpty());
            for (Quote q : p.items) {
                if (q.getId().equals(id)) {
                    return q;
                }
            }
        }
    }

    private Page fetch(String method, int page, String device) {
        Page p = new Page();
        new QuotesFetchTask(p, request(method, page, "", "", "", "", "", "", device, null)).execute();
        // Page.onEnd writes the status after the other fields, so waiting on it is enough.
        Env.waitUntil(() -> p.status != null);
        return p;
    }

    private ApiRequest request(String method, int page, String quoteId, String like, String catId, String tags,
                               String email, String password, String device, File file) {
        // The positions not covered by request()'s parameters are always passed as empty strings.
        return api.buildRequest(method, page, quoteId, "", like, catId, "", tags, "", "", "", email, password, "", "",
                device, "", file);
    }

    private static class Page implements FetchCallback {
        String status, code, message;
        /**
         * The list and total stay null and 0 until onEnd runs.
         */
        ArrayList<Quote> items;
        int total;

        @Override
        public void onStart() {
        }

        @Override
        public void onEnd(String status, String code, String message, ArrayList<Quote> items, int total) {
            this.code = code;
            this.message = message;
            this.items = items;
            this.total = total;
            this.status = status;
        }
    }

    private static class Recorder implements LikeCallback {
        private final String[] result;

        Recorder(String[] result) {
            this.result = result;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onEnd(String status, String code, String message) {
            result[1] = code;
            result[2] = message;
            // The status is written last, because callers wait on slot 0 becoming non-null before
            // they read the other two slots.
            result[0] = status;
        }
    }
}
