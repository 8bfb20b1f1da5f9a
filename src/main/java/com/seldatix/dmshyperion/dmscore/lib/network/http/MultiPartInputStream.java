/*
 * Serves a multipart request body, built once in the constructor by NetworkUtil.getMultiPartByte
 * from JSON plus image or file bytes, as an InputStream. The read methods copy from data starting
 * at currentPos and advance it.
 */
package com.seldatix.dmshyperion.dmscore.lib.network.http;

import android.graphics.Bitmap;

import com.commonsware.cwac.cache.MemoryUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MultiPartInputStream extends InputStream {
	
	/**
	 * Holds the complete multipart body; currentPos is the index of the next byte that a read will
	 * return.
	 */
	byte [] data = null;
	int currentPos = 0;
	
	public MultiPartInputStream(String dataJSon, Bitmap bitmap, String fieldName, String nameUpload, String disableName) throws Throwable {
		try {
			data = NetworkUtil.getMultiPartByte(dataJSon, ImageUtil.getByteArrayOfBitmap(bitmap, 740, 740), fieldName, nameUpload, disableName);	
		} catch(Exception ex) {
				
			// If the first build throws any Exception, the cache-clean task is started on the
			// cache root and the body is built once more; a second failure propagates to the
			// caller.
			MemoryUtils.getInstance().getCacheCleanTask().execute(new File[]{MemoryUtils.getInstance().cacheRootPath});
			
			data = NetworkUtil.getMultiPartByte(dataJSon, ImageUtil.getByteArrayOfBitmap(bitmap, 740, 740), fieldName, nameUpload, disableName);	
		}
	}
	
	public MultiPartInputStream(String dataJSon, String fileName, String fieldName, String nameUpload, String disableName) throws Exception {
		try {
			data = NetworkUtil.getMultiPartByte(dataJSon, ImageUtil.getByteArrayOfImage(fileName, 740, 740), fieldName, nameUpload, disableName);	
		} catch(OutOfMemoryError ex) {
				
			// This constructor retries only after an OutOfMemoryError, using the same cache-clean
			// step; any other error propagates at once.
			MemoryUtils.getInstance().getCacheCleanTask().execute(new File[]{MemoryUtils.getInstance().cacheRootPath});
			
			data = NetworkUtil.getMultiPartByte(dataJSon, ImageUtil.getByteArrayOfImage(fileName, 740, 740), fieldName, nameUpload, disableName);	
		}
	}
	
	public MultiPartInputStream(String dataJSon, String fileName, String fieldName, String nameUpload, String disableName, String extent) throws Exception {
		try {
			// Sends the file's raw bytes without scaling, unlike the image constructors.
			data = NetworkUtil.getMultiPartByte(dataJSon, GlobalUtil.readFileInByteArray(fileName), fieldName, nameUpload, disableName);	
		} catch(OutOfMemoryError ex) {
			throw ex;
			
		}
	}
	
	@Override
	public int read() throws IOException {
		return 0;
	}
	
	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}
	
	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		if(data == null)
			return -1;
		int readCount = 0;
		// Example: with 10 bytes of data, currentPos at 8 and count 5, two bytes are copied and
		// currentPos becomes 10; the next call copies nothing and returns -1, which signals end of
		// stream.
		int length = Math.min(data.length - currentPos, count);
		for(int i = 0; i < length; i ++) {
			buffer[offset+i] = data[currentPos+i];
			readCount ++;
		}
		currentPos += readCount;
		if(readCount == 0) 
			readCount = -1;
		return readCount;
	}
	
	@Override
	public void close() throws IOException {
	}
	
	/**
	 * Copies the whole body from index 0, ignoring currentPos; the caller must supply a buffer of
	 * at least data.length bytes.
	 */
	public int readFull(byte[] buffer) {
		if(data == null)
			return -1;
		for(int i = 0; i < data.length; i++)
			buffer[i] = data[i];
		return buffer.length;
	}
}
