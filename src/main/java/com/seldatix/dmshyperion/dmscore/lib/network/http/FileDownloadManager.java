/*
 * Downloads the URL given as the first task parameter with a GET request on a background thread
 * and writes the body to a fixed file name under the VNMDownload folder of external storage. The
 * running byte total in count is published as progress after each chunk and returned as the task
 * result, which the progress and post-execute callbacks only log. An exception stops the copy and
 * is logged, leaving the partial file and the count reached so far; both streams are closed in
 * finally.
 */
package com.seldatix.dmshyperion.dmscore.lib.network.http;

import android.os.AsyncTask;
import android.os.Environment;

import com.seldatix.dmshyperion.dmscore.util.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class FileDownloadManager extends AsyncTask<String, Integer, Long> {
    private static String fileName = "VNMILK";
    InputStream is;
    FileOutputStream fos;

    /**
     * Bytes written so far, shared by the copy loop, the progress updates and the returned result.
     */
    int count = 0;

    @Override
    protected Long doInBackground(String... params) {
        try {
            URL url = new URL(params[0].toString());
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setRequestMethod("GET");
            http.setDoOutput(false);
            http.connect();
            String PATH = Environment.getExternalStorageDirectory() + "/VNMDownload/";
            MyLog.v("FileDownloadManager", "PATH: " + PATH);
            File file = new File(PATH);
            // The mkdirs result is ignored; if the folder is missing, opening the FileOutputStream
            // fails and is caught below.
            file.mkdirs();
            File outputFile = new File(file, this.fileName);
            this.fos = new FileOutputStream(outputFile);
            this.is = http.getInputStream();
            byte[] buffer = new byte[1024];
            int len1 = 0;
            // read returns -1 only at end of stream and may return fewer than 1024 bytes, so only
            // len1 bytes are written.
            while ((len1 = this.is.read(buffer)) != -1) {
                fos.write(buffer, 0, len1);
                count += len1;
                // Progress is cumulative, e.g. three full reads publish 1024, 2048 and 3072.
                this.publishProgress(count);
            }
        } catch (FileNotFoundException e) {
            MyLog.d("FileDownloadManager","FileNotFoundException: "+e);
        } catch (IOException e) {
            MyLog.d("FileDownloadManager","IOException: "+e);
        }catch (Exception e) {
            MyLog.d("FileDownloadManager","Exception: "+e);
        }finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MyLog.e("FileDownloadManager", "fail", e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    MyLog.e("FileDownloadManager", "fail", e);
                }
            }
        }
        // A connection failure before any read returns 0, the same as an empty body.
        return (long) count;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        MyLog.d("FileDownloadManager", "Downloaded : " + Arrays.toString(values));
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Long result) {
        MyLog.d("FileDownloadManager", "onPostExecute : " + result);
        super.onPostExecute(result);
    }
}
