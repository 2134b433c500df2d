/*
 * Builds a one-column list of status videos and GIFs found in a messaging app's hidden .Statuses
 * media folder. onCreateView first checks which of two Media locations exists on shared storage,
 * then picks a loader by API level. On API 30 and above, getfilesnew reads the folder through
 * document-tree URIs and a ContentResolver. On older versions, getListFiles scans the directory
 * directly with java.io.File. The chosen list goes to a videoRecyclerAdapter.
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

public class videos extends Fragment {
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Set in onCreateView and read only on the pre-API-30 path; because it is static, a value set
     * by one fragment instance carries over to later instances.
     */
    private static String WHATSAPP_STATUSES_LOCATION = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        // The newer scoped-storage location is checked first, so when both folders exist the path
        // under Android/media wins.
        File folder = new File(Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp/WhatsApp/Media/");
        boolean success;
        success = folder.exists();
        File folder2 = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media");
        boolean success2 = folder2.exists();
        Log.d("check exist", success + " --------- " + success2);
        //Check for Whatsapp Status
        if (success) {
            // The hard-coded /storage/emulated/0 prefix is used here, not the directory returned
            // by getExternalStorageDirectory that the existence checks used.
            WHATSAPP_STATUSES_LOCATION = "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/.Statuses";
        } else if (success2) {
            WHATSAPP_STATUSES_LOCATION = "/storage/emulated/0/WhatsApp/Media/.Statuses";
        }
        recyclerView = view.findViewById(R.id.videos_recyclerView);
        // A span count of 1 makes the grid behave as a single vertical column.
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(
                new ItemDecAlbumCol(getResources()
                        .getDimensionPixelSize(
                                R.dimen.photos_list_spacing), 1));
        // File-path listing of this folder is only used below API 30; newer versions go through
        // the storage access framework instead.
        if (checkis11()) {
            videoRecyclerAdapter recyclerAdapter = new videoRecyclerAdapter(getfilesnew(getActivity(), ".Statuses"), getActivity());
            recyclerView.setAdapter(recyclerAdapter);
        } else {
            videoRecyclerAdapter recyclerAdapter = new videoRecyclerAdapter(getListFiles(new File(WHATSAPP_STATUSES_LOCATION)), getActivity());
            recyclerView.setAdapter(recyclerAdapter);

        }
        return view;
    }

    /**
     * Returns an empty list, never null, so the adapter always receives a list on this path.
     */
    private ArrayList<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        if (files == null) {
            return inFiles; // Return an empty list if the directory doesn't exist or can't be read
        }

        for (File file : files) {
            // The suffix test is case-sensitive, so a name such as clip.MP4 is not included.
            if (file.getName().endsWith(".mp4") || file.getName().endsWith(".gif")) {
                if (!inFiles.contains(file)) {
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }

    /**
     * Queries only the direct children of the chosen Media tree, descends solely into the child
     * whose display name equals foldername, and collects its .mp4 and .gif files in the order the
     * provider returns them. Any exception, including a null tree, makes it return null instead of
     * a list.
     */
    public static ArrayList<myDetails> getfilesnew(Context con, String foldername) {
        try {
            Uri whatsappDirectoryUri;
            boolean success;
            boolean success2;
            DocumentFile documentFile, dFile;


            File folder = new File(Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp/WhatsApp/Media/");
            success = folder.exists();
            File folder2 = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media");
            success2 = folder2.exists();
            Log.d("check exist", success + " --------- " + success2);
            //Check for Whatsapp Status
            if (success) {
                // The tree URI names the same folder as the existence check above; listing it only
                // works if the app already holds a persisted grant for that tree.
                documentFile = DocumentFile.fromTreeUri(con, Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia"));
            } else if (success2) {
                documentFile = DocumentFile.fromTreeUri(con, Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AWhatsApp%2FMedia"));
            } else {
                // With neither folder present, the getUri call below throws, and the outer catch
                // turns this into a null result.
                documentFile = null;
            }
            ArrayList<myDetails> finalFilesList = new ArrayList<>();
            ContentResolver cr = con.getContentResolver();

            // The tree's root document ID becomes the prefix for every document ID built below.
            String ROOT_DOC_ID
                    = DocumentsContract.getTreeDocumentId(documentFile.getUri());
            // This URI lists the immediate children of the Media root.
            whatsappDirectoryUri = DocumentsContract.buildChildDocumentsUriUsingTree(
                    documentFile.getUri(),
                    ROOT_DOC_ID);

            String parent;
            Uri parentUri;

            Cursor rootcursor = cr.query(
                    whatsappDirectoryUri,
                    new String[]{
                            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                            DocumentsContract.Document.COLUMN_MIME_TYPE,
                            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
                    },
                    null,
                    null,
                    DocumentsContract.Document.COLUMN_LAST_MODIFIED + " desc");
            try {
                while (rootcursor.moveToNext()) {
                    String pid = rootcursor.getString(0);
                    String name = rootcursor.getString(1);
                    String mimetype = rootcursor.getString(2);
                    String dateModified = rootcursor.getString(3);
                    // The provider's last-modified column is parsed as epoch milliseconds; a
                    // missing or non-numeric value throws and ends the whole scan with null.
                    long modifiedDate = Long.parseLong(dateModified);
                    // Child document IDs are formed as root ID, slash, display name, matching how
                    // the external storage provider nests paths.
                    parent = ROOT_DOC_ID + "/" + name;
                    parentUri = DocumentsContract.buildDocumentUriUsingTree(
                            documentFile.getUri(),
                            parent);

                    dFile = DocumentFile.fromTreeUri(con, parentUri);
                    // MIME type decides which rows are directories; file rows at the root level
                    // are ignored.
                    if (mimetype.contains("/directory")) {
                        if (name.equals(foldername)) {
                            // The child listing uses the document ID reported by the provider, not
                            // the hand-built parent ID.
                            Uri subChildren
                                    = DocumentsContract.buildChildDocumentsUriUsingTree(
                                    whatsappDirectoryUri,
                                    pid);
                            Cursor cursor2 = cr.query(
                                    subChildren,
                                    new String[]{
                                            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                                            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                                            DocumentsContract.Document.COLUMN_MIME_TYPE,
                                            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
                                    },
                                    null,
                                    null,
                                    DocumentsContract.Document.COLUMN_LAST_MODIFIED + " desc");
                            try {
                                while (cursor2.moveToNext()) {
                                    String pid2;
                                    String name2;
                                    pid2 = cursor2.getString(0);
                                    name2 = cursor2.getString(1);
                                    String mimetype2 = cursor2.getString(2);
                                    // Sub-directories inside the status folder are skipped
                                    if (mimetype2.contains("/directory")) {
                                        continue;
                                    }
                                    String dateModified2 = cursor2.getString(3);
                                    long modifiedDate2 = Long.parseLong(dateModified2);
                                    // For example, a status named abc.mp4 gets the ID
                                    // ROOT/.Statuses/abc.mp4, where ROOT is the value from
                                    // getTreeDocumentId.
                                    parent = ROOT_DOC_ID + "/" + name + "/" + name2;
                                    Uri fileUri = DocumentsContract.buildDocumentUriUsingTree(
                                            documentFile.getUri(), parent);

                                    Log.d("alksjdlasj", fileUri.toString());
                                    // The URI string ends with the encoded document ID, so its
                                    // suffix matches the display name's extension, still
                                    // case-sensitively.
                                    if ((fileUri.toString().endsWith(".mp4"))
                                            || (fileUri.toString().endsWith(".gif"))) {
                                        finalFilesList.add(new myDetails(name2, modifiedDate2, fileUri, pid2));
                                    }

                                }
                            } finally {
                                // Each inner cursor is closed even if parsing a row throws, before
                                // the outer catch takes over.
                                cursor2.close();
                            }
                        }

                    }
                }
            } finally {
                rootcursor.close();
            }
            // An empty list here means the folder was found but held no matching files, while null
            // means the lookup failed.
            return finalFilesList;
        } catch (Exception x) {

        }
        return null;
    }

    /**
     * Returns true for API 30 (Android 11) and later, since Q is API 29 and the comparison is
     * strict.
     */
    public boolean checkis11() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                return true;
            } else {
                return false;
            }
        } catch (Exception x) {

        }
        return false;
    }
}
