/*
 * Moves file bytes: downloads a URL to disk with the long download timeouts from NetworkTimeout,
 * extracts zip archives into a directory, and copies one file to another. All three share the
 * private write loop, which streams through an 8 KB buffer until end of stream. A download that
 * fails with a non-200 status, or with an I/O error inside its try, is reported as
 * DMSDownloadException.
 */
package com.seldatix.dmshyperion.dmscore.lib.sqllite.download;

import android.content.Context;

import com.seldatix.dmshyperion.dmscore.lib.network.http.NetworkTimeout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Tai file (CSDL, ban cai dat) ve may, giai nen va sao chep file.
 */
public class DownloadFile {

	/**
	 * Loi khi tai file tu server (ma HTTP khac 200 hoac mat ket noi).
	 */
	public static class DMSDownloadException extends IOException {
		public DMSDownloadException(String message) {
			super(message);
		}
	}

	/**
	 * Tai url vao file output (tao thu muc dir neu chua co).
	 */
	public static void downloadWithURLConnection(String link, File output, File dir) throws IOException {
		// The directory is created first; the result of mkdirs is not checked.
		dir.mkdirs();
		HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
		connection.setConnectTimeout(NetworkTimeout.getCONNECT_TIME_OUT_DOWNLOAD_FILE());
		connection.setReadTimeout(NetworkTimeout.getREAD_TIME_OUT_DOWNLOAD_FILE());
		try {
			// getResponseCode performs the request; any status other than 200 aborts before the
			// output file is opened.
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new DMSDownloadException("Download " + link + " fail: HTTP " + code);
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(output)) {
				write(in, out);
			}
		} catch (DMSDownloadException e) {
			throw e;
		} catch (IOException e) {
			// Other I/O failures are rewrapped, so callers can catch the download exception type
			// for them.
			throw new DMSDownloadException("Download " + link + " fail: " + e.getMessage());
		} finally {
			// Runs on success and on failure alike.
			connection.disconnect();
		}
	}

	/**
	 * Giai nen file zip vao thu muc dir.
	 */
	public static void unzipFile(Context context, File zipFile, File dir) throws IOException {
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			// Entries are written in archive order under dir, using each entry's stored name.
			while ((entry = zin.getNextEntry()) != null) {
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Parent folders are created here because an entry's file can come before its
					// directory entry, or have none at all.
					target.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(target)) {
						// On a ZipInputStream, read returns -1 at the end of the current entry, so
						// each entry is copied separately.
						write(zin, out);
					}
				}
			}
		}
	}

	public static void copy(File src, File dst) throws IOException {
		// Overwrites dst if it already exists.
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			write(in, out);
		}
	}

	private static void write(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// n may be smaller than the buffer, so only the first n bytes are written.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
