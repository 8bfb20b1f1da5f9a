/*
 * Wraps the stream passed to writeTo so every write of the multipart body adds its length to a
 * running total and reports that total to the listener. For example, writes of 4096 then 100 bytes
 * report 4096, then 4196.
 */
package com.seldatix.dmshyperion.dmscore.util;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Than multipart bao so byte da gui cho ProgressListener trong luc ghi.
 */
public class AndroidMultiPartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public AndroidMultiPartEntity(ProgressListener listener) {
		super(HttpMultipartMode.BROWSER_COMPATIBLE);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			// The count starts at zero for each writeTo call, so writing the body again reports
			// from zero.
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}
}
