package hoststub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * Stands in for the phone's side of the status saver: an installed WhatsApp (or WhatsApp Business)
 * whose statuses folder holds a few small image and video files, and the system's external-storage
 * DocumentsProvider ("com.android.externalstorage.documents") through which the folder picker
 * (ACTION_OPEN_DOCUMENT_TREE) grants that folder to the app as a document tree.
 * It speaks the DocumentsContract URIs (tree, document, children) as a plain ContentProvider, because
 * Robolectric's ContentResolver calls the pre-Android-O query form that DocumentsProvider refuses.
 * Document ids are "primary:" + the path under the shared storage root, as on a phone.
 */
public class StatusDocumentsProvider extends ContentProvider {
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String ROOT_ID = "primary";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    /** The statuses folder of packageName, relative to the shared storage root. */
    public static String statusesFolder(String packageName) {
        String app = packageName.endsWith(".w4b") ? "WhatsApp Business" : "WhatsApp";
        return "Android/media/" + packageName + "/" + app + "/Media/.Statuses";
    }

    /**
     * Installs packageName, the primary storage volume and this provider, and fills the statuses
     * folder with status1.jpg, status2.png, status3.mp4 and .nomedia. Returns the tree URI the
     * folder picker hands back for that folder.
     */
    public static Uri installWhatsApp(Context context, String packageName) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);

        StorageManager storageManager = context.getSystemService(StorageManager.class);
        if (storageManager.getStorageVolumes().isEmpty()) {
            shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder(ROOT_ID,
                    Environment.getExternalStorageDirectory(), "Internal shared storage",
                    Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        }

        ProviderInfo providerInfo = new ProviderInfo();
        providerInfo.authority = AUTHORITY;
        providerInfo.exported = true;
        providerInfo.grantUriPermissions = true;
        Robolectric.buildContentProvider(StatusDocumentsProvider.class).create(providerInfo);

        String folder = statusesFolder(packageName);
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        writeImage(new File(dir, "status1.jpg"), Color.rgb(255, 152, 0), Bitmap.CompressFormat.JPEG);
        writeImage(new File(dir, "status2.png"), Color.rgb(63, 81, 181), Bitmap.CompressFormat.PNG);
        // no video encoder here: the video status is a few bytes of placeholder content
        Files.write(new File(dir, "status3.mp4").toPath(), "video status".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, ".nomedia").toPath(), new byte[0]);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT_ID + ":" + folder);
    }

    /** A small one-colour image file. */
    private static void writeImage(File file, int color, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
    }

    /** The document URI of the file name inside the granted tree. */
    public static Uri documentUri(Uri tree, String name) {
        return DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree) + "/" + name);
    }

    /** The user picks tree in the folder picker the activity opened last. */
    public static void answerFolderPicker(Activity activity, Uri tree) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request == null || !Intent.ACTION_OPEN_DOCUMENT_TREE.equals(request.intent.getAction())) {
            throw new IllegalStateException("the folder picker was not opened");
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File fileOf(String documentId) throws FileNotFoundException {
        if (!documentId.startsWith(ROOT_ID + ":")) {
            throw new FileNotFoundException(documentId);
        }
        File file = new File(Environment.getExternalStorageDirectory(), documentId.substring(ROOT_ID.length() + 1));
        if (!file.exists()) {
            throw new FileNotFoundException(documentId);
        }
        return file;
    }

    private static String mimeOf(File file) {
        String name = file.getName().toLowerCase();
        if (file.isDirectory()) {
            return Document.MIME_TYPE_DIR;
        } else if (name.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private static void addRow(MatrixCursor cursor, String documentId, File file) {
        int flags = file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE
                : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE;
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, mimeOf(file))
                .add(Document.COLUMN_FLAGS, flags)
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        List<String> segments = uri.getPathSegments();
        try {
            String documentId = DocumentsContract.getDocumentId(uri);
            File file = fileOf(documentId);
            if ("children".equals(segments.get(segments.size() - 1))) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        addRow(cursor, documentId + "/" + child.getName(), child);
                    }
                }
            } else {
                addRow(cursor, documentId, file);
            }
        } catch (FileNotFoundException | IllegalArgumentException e) {
            // an unknown document: no rows
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        try {
            return mimeOf(fileOf(DocumentsContract.getDocumentId(uri)));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
