package testsupport;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import androidx.core.content.FileProvider;
import apistub.ApiServer;
import com.squareup.picasso.PicassoProvider;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import utils.AppConfig;

/**
 * Test support: as a rule, a fresh API stand-in per test, pointed at by AppConfig.apiUrl; and a wait
 * that runs the main looper.
 */
public final class Env extends ExternalResource {
    public ApiServer server;

    @Override
    protected void before() throws Exception {
        server = startServer();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Starts the API stand-in on a free port of 127.0.0.1 and points the app at it. Robolectric does
     * not create the manifest's providers, so Picasso's is created here, as the device does at start.
     * The app-wide event bus is made anew, since screens of earlier tests stay registered on it.
     */
    public static ApiServer startServer() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ApiServer server = ApiServer.start(0);
        AppConfig.apiUrl = server.url();
        return server;
    }

    /**
     * As on a device, the public folders (Movies, Download) lie inside external storage (FileProvider's
     * external-path); Robolectric keeps them apart. FileProvider caches its roots across tests.
     */
    public static void publicFoldersInExternalStorage() {
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile().toPath());
        Map<?, ?> cache = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
        cache.clear();
    }

    /** Runs the main looper until the condition holds (background work such as AsyncTask and Volley is real). */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("condition not met within 10 s");
    }
}
