/*
 * Builds a view intent for an APK file, starts the system installer with it, and reports whether
 * it could.
 */
package com.dravitix.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.dravitix.base.Unity;

import java.io.File;

/**
 * Opens the system installer on an APK that the game downloaded.
 */
public class ApkUtil {

    /** False when the file is missing or nothing can open it. */
    public static boolean installPackage(String path) {
        Activity activity = Unity.ins.getActivity();
        File apk = new File(path);
        // A directory or a missing path returns false before any intent is built.
        if (!apk.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android 7 a file:// URI may not leave the app, so the installer gets a content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus .fileprovider, so the manifest's FileProvider
            // must declare exactly that authority.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
            // The installer can open the content URI only because of this read grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without this check, starting an intent that nothing handles would throw
        // ActivityNotFoundException; here it returns false instead.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
