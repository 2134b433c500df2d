/*
 * Each test builds a WhatsApp folder layout in storage and starts the app through RunApp.start,
 * which answers the access request. It then reads each list's rows as the URIs bound into their
 * views. The assertions fix which names count as pictures or videos and the newest-first order,
 * and the video list's decoration offsets are checked separately.
 */
package com.dorlalin.loadimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlalin.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;

/** The app as it starts, through RunApp's user, on a phone storage made by each test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusListsTest {
    /**
     * This is the tree URI prefix for the primary storage root, with ':' encoded as %3A; the tests
     * append the encoded folder path.
     */
    private static final String TREE = "content://com.android.externalstorage.documents/tree/primary%3A";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /** Makes media/.Statuses holding the named files, each a small image older than the one before it. */
    private static void statuses(File media, String... names) throws Exception {
        File folder = new File(media, ".Statuses");
        folder.mkdirs();
        // Each file is one minute older than the one before it. For example, new.jpg gets now
        // minus 60 s and new.mp4 gets now minus 120 s, so the argument order is the expected
        // newest-first order.
        long time = System.currentTimeMillis();
        for (String name : names) {
            File file = new File(folder, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Every file is a valid 1x1 PNG, whatever its extension, so the image views can
                // decode the .jpg and .gif names as well.
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            file.setLastModified(time -= 60_000);
        }
    }

    /** The file name shown by each row of the list. */
    private static List<String> names(MainActivity activity, int list) {
        List<String> names = new ArrayList<>();
        for (String row : RunApp.rows(activity.findViewById(list))) {
            // A row is either a document URI, whose decoded last segment is an id such as
            // "primary:WhatsApp/Media/.Statuses/a.png", or a file URI. getName keeps only the part
            // after the last slash.
            names.add(new File(Uri.parse(row).getLastPathSegment()).getName());
        }
        return names;
    }

    @Test
    public void android11AsksForTheFolderAndListsItsStatusesNewestFirst() throws Exception {
        File media = new File(storage.getRoot(), "Android/media/com.whatsapp/WhatsApp/Media");
        // The expectations are that .jpg, .png and .jpeg files are pictures, .mp4 and .gif files
        // are videos, and .txt files appear in neither list.
        statuses(media, "new.jpg", "new.mp4", "note.txt", "mid.png", "old.gif", "old.jpeg");
        // This directory has a picture extension but must not be listed.
        new File(media, ".Statuses/album.jpg").mkdir();
        MainActivity activity = RunApp.start(storage.getRoot());

        // RunApp answers the picker with the tree of its initial folder, so the persisted grant is
        // for that folder.
        assertEquals(TREE + "Android%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia",
                activity.getContentResolver().getPersistedUriPermissions().get(0).getUri().toString());
        assertEquals(Arrays.asList("new.jpg", "mid.png", "old.jpeg"), names(activity, R.id.pictures_recyclerView));
        assertEquals(Arrays.asList("new.mp4", "old.gif"), names(activity, R.id.videos_recyclerView));
    }

    @Test
    public void theOlderWhatsAppFolderAloneGivesTheLists() throws Exception {
        // Only the older folder, WhatsApp/Media directly under storage, exists here.
        statuses(new File(storage.getRoot(), "WhatsApp/Media"), "a.png", "b.gif");
        MainActivity activity = RunApp.start(storage.getRoot());

        List<String> pictures = RunApp.rows(activity.findViewById(R.id.pictures_recyclerView));
        List<String> videos = RunApp.rows(activity.findViewById(R.id.videos_recyclerView));
        // Rows are document URIs under the tree of the older folder, not file URIs.
        assertEquals(Arrays.asList(TREE + "WhatsApp%2FMedia/document/primary%3AWhatsApp%2FMedia%2F.Statuses%2Fa.png"), pictures);
        assertEquals(Arrays.asList(TREE + "WhatsApp%2FMedia/document/primary%3AWhatsApp%2FMedia%2F.Statuses%2Fb.gif"), videos);
    }

    @Test
    public void android10AsksForReadingStorageAndListsTheFolder() throws Exception {
        // Forcing API 29 makes MainActivity request READ_EXTERNAL_STORAGE instead of opening the
        // picker.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        File made = new File("/storage/emulated/0/WhatsApp");
        // The loop walks up to the highest ancestor that does not exist yet. For example, if only
        // /storage exists, made becomes /storage/emulated, so the cleanup removes just what this
        // test creates.
        while (!made.getParentFile().exists()) {
            made = made.getParentFile();
        }
        try {
            statuses(new File("/storage/emulated/0/WhatsApp/Media"), "a.jpg", "b.mp4", "c.png", "d.gif", "e.txt");
            MainActivity activity = RunApp.start(new File("/storage/emulated/0"));

            assertEquals(PackageManager.PERMISSION_GRANTED, activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
            // Sets are compared because this test does not assert the order.
            assertEquals(new HashSet<>(Arrays.asList("a.jpg", "c.png")), new HashSet<>(names(activity, R.id.pictures_recyclerView)));
            assertEquals(new HashSet<>(Arrays.asList("b.mp4", "d.gif")), new HashSet<>(names(activity, R.id.videos_recyclerView)));
        } finally {
            try (Stream<Path> paths = Files.walk(made.toPath())) {
                // Reverse order deletes children before their parents, since File.delete does not
                // remove a non-empty directory.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    @Test
    public void withoutWhatsAppBothScreensOpenEmpty() {
        // No WhatsApp folder exists here, but RunApp still gives the access.
        MainActivity activity = RunApp.start(storage.getRoot());

        assertTrue(RunApp.rows(activity.findViewById(R.id.pictures_recyclerView)).isEmpty());
        assertTrue(RunApp.rows(activity.findViewById(R.id.videos_recyclerView)).isEmpty());
    }

    @Test
    public void videoRowsAreSpacedWithTheFirstRowAlsoAtItsTop() throws Exception {
        statuses(new File(storage.getRoot(), "WhatsApp/Media"), "a.mp4", "b.mp4");
        RecyclerView videos = RunApp.start(storage.getRoot()).findViewById(R.id.videos_recyclerView);
        int spacing = videos.getResources().getDimensionPixelSize(R.dimen.photos_list_spacing);

        Rect first = new Rect();
        Rect second = new Rect();
        // Each position gets a fresh Rect, so any side the decoration leaves unset stays 0.
        videos.getItemDecorationAt(0).getItemOffsets(first, videos.getChildAt(0), videos, new RecyclerView.State());
        videos.getItemDecorationAt(0).getItemOffsets(second, videos.getChildAt(1), videos, new RecyclerView.State());
        // These values match ItemDecAlbumCol with a span count of 1. Left is spacing - 0 and right
        // is 1 * spacing / 1. Only position 0 is below the span count, so only it gets a top
        // offset.
        assertEquals(new Rect(spacing, spacing, spacing, spacing), first);
        assertEquals(new Rect(spacing, 0, spacing, spacing), second);
    }
}
