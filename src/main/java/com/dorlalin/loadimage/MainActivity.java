/*
 * On its first start it asks for storage access. On Android 11 and later it opens the folder
 * picker at the WhatsApp media folder, unless a URI permission is already persisted. Before that
 * it requests READ_EXTERNAL_STORAGE if it is not yet granted. Either kind of grant ends in
 * recreate(), so onCreate runs again with access in place.
 */
package com.dorlalin.loadimage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;

import androidx.fragment.app.FragmentActivity;

import com.dorlalin.R;

/**
 * Shows the pictures and videos lists and gets the storage access they read through: the
 * WhatsApp media folder from the folder picker on Android 11 and later, READ_EXTERNAL_STORAGE
 * before that. The lists are shown again once access is given.
 */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Greater than Q means API 30 and later, where access goes through a document tree rather
        // than the storage permission.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // Any persisted permission skips the picker, whatever folder it is for.
            if (getContentResolver().getPersistedUriPermissions().isEmpty()) {
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                        DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Android/media/com.whatsapp/WhatsApp/Media")), 1);
            }
        } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Persisting the picked tree's grant lets it survive restarts and makes the check
            // above skip the picker from then on.
            getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Because the grant is now persisted, the recreated activity does not open the picker
            // again.
            recreate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. A denial, or an empty array from a cancelled request,
        // leaves the activity as it is.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }
}
