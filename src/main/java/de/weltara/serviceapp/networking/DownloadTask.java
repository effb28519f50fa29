/*
 * Downloads a document on a background thread into the BarmerServiceApp folder on external
 * storage, then opens it with an app that handles its type. doInBackground expects three
 * arguments: the URL, then two parts joined into the file name as third_second. The extension
 * comes from the response content type. A null result stands for an HTML reply, a path outside the
 * folder or a failed download, and makes onPostExecute show an error dialog instead of starting a
 * viewer.
 */
package de.weltara.serviceapp.networking;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import de.weltara.serviceapp.App;
import de.weltara.serviceapp.utility.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class DownloadTask extends AsyncTask<String, Void, File> {


    protected File doInBackground(String... urls) {

        File file = null;
        InputStream is = null;

        try {
            String requestUrl = urls[0];
            URL urlObject = new URL(NetworkUtil.wrapURL(requestUrl));

            HttpURLConnection ucon = (HttpURLConnection) urlObject.openConnection();
            // Default extension, kept when the server sends no content type or one without a
            // slash.
            String fileExentsion = "pdf";
            String fileName = urls[2] + "_" + urls[1];

            if (!TextUtils.isEmpty(ucon.getContentType()) && ucon.getContentType().contains("/")) {
                // An HTML body is taken as an error page, not a document, so nothing is written.
                if (ucon.getContentType().contains("html")) {
                    return null;
                }
                // Everything after the slash becomes the extension, for example application/pdf
                // gives pdf and image/gif gives gif.
                fileExentsion = ucon.getContentType().substring(ucon.getContentType().indexOf("/") + 1);
            }

            is = ucon.getInputStream();


            File rootFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "BarmerServiceApp");
            rootFolder.mkdirs();

            file = new File(Environment.getExternalStorageDirectory() + File.separator + "BarmerServiceApp"  + File.separator + fileName + "." + fileExentsion);
            // Compares canonical paths, so a file name built from the arguments that resolves
            // outside BarmerServiceApp, for example through .. segments, is rejected before any
            // file is created.
            if (!isInsideFolder(file, rootFolder)) {
                is.close();
                return null;
            }
            file.createNewFile();

            // copy the downloaded data into the file
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int len1 = 0;
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Any write failure makes the task return null, which onPostExecute reports as a
                // failed download.
                file = null;
            } catch (Exception e) {
                e.printStackTrace();
                file = null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        file = null;
                    }
                }
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            // Also covers an IOException from isInsideFolder or createNewFile; the input stream is
            // closed here without throwing.
            IOUtils.closeQuietly(is);
            return null;
        }

        return file;
    }

    private static boolean isInsideFolder(File file, File folder) throws IOException {
        // The trailing separator stops a sibling folder whose name only starts with the same text
        // from passing the check.
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    protected void onPostExecute(File f) {

        if (f != null && !TextUtils.isEmpty(f.getName())) {
            String fileName = f.getName();

            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri uri = Uri.fromFile(f);

            // The MIME type is chosen by a substring of the name, so it follows the extension
            // taken from the content type in doInBackground.
            if (fileName.contains(".pdf")) {
                intent.setDataAndType(uri, "application/pdf");

            } else if (fileName.contains(".gif")) {
                intent.setDataAndType(uri, "image/gif");

            } else if (fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png")) {
                intent.setDataAndType(uri, "image/jpeg");

            } else if (fileName.contains(".txt")) {
                intent.setDataAndType(uri, "text/plain");

            } else {
                // Types without a mapping are not opened; the user only learns that the file was
                // saved.
                Toast.makeText(App.getApp().getCurrentActivity(), "Download erfolgreich.", Toast.LENGTH_LONG).show();
                return ;
            }

            final PackageManager packageManager = App.getApp().getCurrentActivity().getPackageManager();
            final List<ResolveInfo> callAppsList = packageManager.queryIntentActivities(intent, 0);

            // The intent is started only when some activity resolves it; otherwise the same
            // success toast is shown.
            if (callAppsList.size() > 0) {
                App.getApp().getCurrentActivity().startActivity(intent);
            } else {
                Toast.makeText(App.getApp().getCurrentActivity(), "Download erfolgreich.", Toast.LENGTH_LONG).show();
            }
        } else {
            DialogUtils.showOneButtonDialogWithNoAction("Fehler beim Download. Bitte versuchen Sie es später erneut.");

        }
    }
}
