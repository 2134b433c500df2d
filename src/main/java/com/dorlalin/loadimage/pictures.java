/*
 * Builds a one-column list of the image files in a media ".Statuses" folder when this fragment's
 * view is created. The fragment first checks which of two media folder layouts exists on external
 * storage and records the matching path. On Android 11 and later it lists the folder through the
 * Storage Access Framework with getfilesnew, which yields myDetails entries. On older versions it
 * reads the folder directly with getListFiles, which yields File objects. Either list is passed to
 * pictureRecyclerAdapter.
 */
package com.dorlalin.loadimage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlalin.R;

import java.io.File;
import java.util.ArrayList;

public class pictures extends Fragment {
    /**
     * Static, so the chosen path is shared by every instance; if neither folder exists it is not
     * reassigned and keeps whatever an earlier call stored.
     */
    private static String WHATSAPP_STATUSES_LOCATION = "";
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pictures, container, false);

        File file1 = new File(Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp/WhatsApp/Media/");
        File file2 = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media");
        Log.d("check exist",file1.exists() +" --------- "+file2.exists());
               // The newer layout under Android/media is checked first, so it wins when both
               // folders exist.
               if(file1.exists()){
            WHATSAPP_STATUSES_LOCATION = "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/.Statuses";

        }else if(file2.exists()){
            WHATSAPP_STATUSES_LOCATION = "/storage/emulated/0/WhatsApp/Media/.Statuses";

        }

        recyclerView = view.findViewById(R.id.pictures_recyclerView);
        // A grid with a span count of 1 lays items out as a single column.
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        // Only the pre-11 branch uses the path stored above; the Android 11 branch finds its
        // folder again inside getfilesnew.
        if (checkis11()){
            pictureRecyclerAdapter recyclerAdapter = new pictureRecyclerAdapter(getfilesnew(getActivity() , ".Statuses"), getActivity());
            recyclerView.setAdapter(recyclerAdapter);
        }else {
            pictureRecyclerAdapter recyclerAdapter = new pictureRecyclerAdapter(getListFiles(new File(WHATSAPP_STATUSES_LOCATION)), getActivity());
            recyclerView.setAdapter(recyclerAdapter);
        }




        return view;
    }

    /**
     * Scans only the direct children of parentDir, not subfolders, and returns an empty list
     * rather than null when nothing matches.
     */
    private ArrayList<File> getListFiles(File parentDir) {
        Log.e("getimages" ,"asjdlkasjdsakjd;as" );

        ArrayList<File> inFiles = new ArrayList<>();
        // listFiles returns null when the directory is missing or cannot be read, which the check
        // below turns into an empty result.
        File[] files = parentDir.listFiles();

        if (files != null) {
            Log.e("getimages" ,"not nullllll;as" );

            for (File file : files) {
                // The suffix test is case-sensitive, so "photo.jpg" is kept but "photo.JPG" is
                // skipped.
                if (file.getName().endsWith(".jpg")
                        || file.getName().endsWith(".png")
                        || file.getName().endsWith(".jpeg")) {
                    // Prevents duplicates, at the cost of a linear search for each added file.
                    if (!inFiles.contains(file)) {
                        inFiles.add(file);
                    }
                }
            }
        }
        return inFiles;
    }


    // Lists the images inside the given WhatsApp media subfolder through the Storage Access Framework; null on any failure.
    public static ArrayList<myDetails> getfilesnew(Context context, String folder){
        ArrayList<myDetails> finalFilesList = null;
        Uri treeUri = null;
        File file1 = new File(Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp/WhatsApp/Media/");
        File file2 = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media");
        Log.d("check exist",file1.exists() +" --------- "+file2.exists());

        // Any exception here or in the nested block makes the method return null instead of a
        // partial list.
        try {
            if(file1.exists()){
                // Each tree URI names the same folder as the File checked just above, expressed
                // for the external storage documents provider.
                treeUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia");

            }else if(file2.exists()){
                treeUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AWhatsApp%2FMedia");
            }

            DocumentFile documentFile1 = DocumentFile.fromTreeUri(context,treeUri);
            finalFilesList = new ArrayList<myDetails>();
            try {

                ContentResolver contentResolver = context.getContentResolver();
                // Lists the children of the tree root, which is the Media folder, and asks for the
                // newest first.
                Uri childrenUri1 = DocumentsContract.buildChildDocumentsUriUsingTree(documentFile1.getUri(), DocumentsContract.getTreeDocumentId(documentFile1.getUri()));
                final Cursor cursor1 = contentResolver.query(childrenUri1, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_LAST_MODIFIED}, null, null, DocumentsContract.Document.COLUMN_LAST_MODIFIED + " desc");

                    try {
                        while (cursor1.moveToNext()) {
                            final String docId = cursor1.getString(0);
                            final String name = cursor1.getString(1);
                            final String mime = cursor1.getString(2);
                            Long.parseLong(cursor1.getString(3));
                            // Builds a path-style document id by appending the child's display
                            // name to the tree's root id.
                            Uri docUri = DocumentsContract.buildDocumentUriUsingTree(documentFile1.getUri(), DocumentsContract.getTreeDocumentId(documentFile1.getUri()) + '/' + name);

                            DocumentFile.fromTreeUri(context, docUri);
                            // Only a directory whose display name equals the folder argument, such
                            // as ".Statuses", is opened; other entries at this level are ignored.
                            if (mime.contains("/directory")) {
                                if (name.equals(folder)) {
                                    // The second query lists that folder's own children, again
                                    // asking for the newest first, so the results are appended
                                    // newest to oldest.
                                    Uri childrenUri2 = DocumentsContract.buildChildDocumentsUriUsingTree(childrenUri1, docId);
                                    final Cursor cursor2 = contentResolver.query(childrenUri2, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_LAST_MODIFIED}, null, null, DocumentsContract.Document.COLUMN_LAST_MODIFIED + " desc");
                                    try {
                                        while (cursor2.moveToNext()) {
                                            final String docId1 = cursor2.getString(0);
                                            final String name1 = cursor2.getString(1);
                                            final String mime1 = cursor2.getString(2);
                                            // Subfolders are skipped before their timestamp is
                                            // parsed.
                                            if (mime1.contains("/directory")) continue;
                                            final long lastModified_time1 = Long.parseLong(cursor2.getString(3));
                                            // The document id is the root id plus "/" + folder +
                                            // "/" + file name, so the URI string ends with the
                                            // file name. For example, "a.jpg" passes the extension
                                            // check below.
                                            Uri docUri1 = DocumentsContract.buildDocumentUriUsingTree(docUri, DocumentsContract.getTreeDocumentId(docUri) + '/' + name + '/' + name1);
                                            Log.d("alksjdlasj", docUri1.toString());
                                            if (docUri1.toString().endsWith(".jpg")
                                                    || docUri1.toString().endsWith(".png")
                                                    || docUri1.toString().endsWith(".jpeg")) {
                                                myDetails details = new myDetails(name1, lastModified_time1, docUri1,docId1);
                                                finalFilesList.add(details);
                                            }
                                        }
                                    } finally {
                                        // Each cursor is closed in a finally block, so it is
                                        // released even when an exception escapes to the catch
                                        // blocks.
                                        cursor2.close();
                                    }
                                }
                            }
                        }
                    } finally {
                        cursor1.close();
                    }
            } catch (Exception e) {
                return null;
            }

        }catch (Exception e){
            return null;
        }

        return finalFilesList;
    }

    // True on Android 11 and later.
    public boolean checkis11(){
        boolean b = false;
        try {
            // Q is API 29, so only API 30 (Android 11) and above return true.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                b = true;
            } else {
                b = false;
            }
        } catch (Exception e) {
            b = false;
        }
        return b;
    }
}
