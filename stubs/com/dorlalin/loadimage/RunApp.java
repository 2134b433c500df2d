/*
 * The start's host part, standing in for a phone and its user: runs the real MainActivity under
 * Robolectric with DIR as the phone's external storage, served by the stand-in storage documents
 * provider; answers the app's storage request as a user who gives access; prints each list's rows
 * (the URI bound into each row's view) and saves the screen to target/screen.png.
 * mvn test skips it (its name does not end in Test); run it as
 *   mvn -q test -Dtest=RunApp -Dstorage=DIR [-Dsdk=29]
 */
package com.dorlalin.loadimage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.externalstorage.ExternalStorageProvider;
import com.dorlalin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        if (System.getProperty("sdk") != null) {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Integer.getInteger("sdk"));
        }
        MainActivity activity = start(new File(System.getProperty("storage")));
        for (int id : new int[]{R.id.pictures_recyclerView, R.id.videos_recyclerView}) {
            List<String> rows = rows(activity.findViewById(id));
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + rows.size() + " rows");
            rows.forEach(row -> System.out.println("  " + row));
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Starts MainActivity on storage as the phone's external storage and gives it the access it
     * asks for (it fails when none is asked); returns the activity that then shows the lists.
     */
    public static MainActivity start(File storage) {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            Intent picker = shadow.getNextStartedActivityForResult().intent;
            Uri folder = picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
            Uri tree = DocumentsContract.buildTreeDocumentUri(folder.getAuthority(), DocumentsContract.getDocumentId(folder));
            shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        } else {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            shadowOf(controller.get().getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** What each row of the list shows: the URI that its adapter binds into the row's view. */
    public static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, position);
            View view = holder.itemView;
            rows.add(view instanceof VideoView ? shadowOf((VideoView) view).getVideoURIString()
                    : String.valueOf((Object) ReflectionHelpers.getField(view, "mUri")));
        }
        return rows;
    }
}
