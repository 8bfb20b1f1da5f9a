/*
 * Runs one OAuth-signed HTTP request on a background thread, tries it at most twice, and reports
 * the outcome to the listener held by the response. doInBackground signs the request through
 * OAuthRequestManager, then applies timeouts, content type, the POST payload and the session
 * cookie, and sends it. An HTTP 200 body is streamed into a sync-data file by
 * getStreamContentsSynData, and its marker string becomes the response text. Statuses 401, 500,
 * 503 and 504 clear the shared access token. The fields response and isSuccess carry the last
 * attempt's result out of the loop to the listener callback.
 */
package com.seldatix.dmshyperion.dmscore.lib.network.http;

import android.os.AsyncTask;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.lib.oAuth.model.OAuthRequest;
import com.seldatix.dmshyperion.dmscore.lib.oAuth.model.Response;
import com.seldatix.dmshyperion.dmscore.lib.oAuth.utils.Preconditions;
import com.seldatix.dmshyperion.dmscore.lib.sqllite.download.ExternalStorage;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

public class HttpAsyncTaskSynData extends AsyncTask<Void, Void, Void> {

	private static final String LOG_TAG = "HttpAsyncTaskSynData";

	private HTTPRequest request;
	private HTTPResponse response;
	
	private boolean isSuccess;

	/**
	 * Defaults in milliseconds: 360000 is a 6-minute read timeout and 120000 is a 2-minute connect
	 * timeout.
	 */
	private static int TIME_OUT = 360000;
	private static int CONNECT_TIMEOUT = 120000;// Khoang timeout cho ngo ay ket noi bi rot

	private int readTimeout;
	private int connectTimeout;

	public HttpAsyncTaskSynData(HTTPRequest request) {
		this.readTimeout = TIME_OUT;
		this.connectTimeout = CONNECT_TIMEOUT;
		this.request = request;
	}

	/**
	 * Overrides both defaults; the constructor below overrides only the read timeout.
	 */
	public HttpAsyncTaskSynData(HTTPRequest request, int connectTimeOut, int readTimeOut) {
		this.readTimeout = TIME_OUT;
		this.connectTimeout = CONNECT_TIMEOUT;
		this.request = request;
		this.connectTimeout = connectTimeOut;
		this.readTimeout = readTimeOut;
	}

	public HttpAsyncTaskSynData(HTTPRequest request, int timeOut) {
		readTimeout = TIME_OUT;
		connectTimeout = CONNECT_TIMEOUT;
		this.request = request;
		this.readTimeout = timeOut;
	}

	@Override
	protected Void doInBackground(Void... params) {
		boolean isReSend = false;
		if (request != null && request.isAlive()) {

			// count starts at 0, so the first pass leaves count at 1 and a retry is allowed (1 <=
			// 1); after the second pass count is 2 and the loop ends, so at most two attempts are
			// made.
			final int RETRY_TIME = 1;
			int count = 0;
			do {
				count++;
				isSuccess = true;
				// Turns off HTTP keep-alive for the whole process before each attempt, so the
				// connection is not reused.
				System.setProperty("http.keepAlive", "false");
				OAuthRequest oAuthRequest = null; 

	            HttpURLConnection connection = null;
				try {
					response = new HTTPResponse(request);
					oAuthRequest = OAuthRequestManager.getInstance().signRequest(request.getUrl(), request.getMethod()); //create oauth
					//handle wrong token-key oauth...
					if (oAuthRequest == null) {
						// A request that cannot be signed fails as code 500 without a retry; break
						// leaves the do-while, but the finally block still runs.
						response.setCode(500);
						isSuccess = false;
						isReSend = false;
		  	            break;
					}
					oAuthRequest.createConnection();
					connection = oAuthRequest.getConnection();
					oAuthRequest.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
					oAuthRequest.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
					if (request.getContentType() != null) {
						connection.setRequestProperty("Content-type", request.contentType);
					}
					if ("POST".equals(request.getMethod())) {
						// Write the POST data
						DataSupplier.Data data = new DataSupplier.Data();
						request.getNextPart(data);
						// post data
						oAuthRequest.addPayload(data.buffer);
					}

					if (HTTPClient.getSessionID() != null) {
						oAuthRequest.addHeader("Cookie", HTTPClient.getSessionID());
						connection.setRequestProperty("Cookie", HTTPClient.getSessionID());
					}
					Response oAuthResponse = oAuthRequest.doSend();
					// get data
					if (oAuthResponse.getCode() == HttpURLConnection.HTTP_OK) {
						 // The body goes to a file, not into memory, and the text stored is only
						 // the marker string, which is non-null and so ends the retry loop below.
						 response.setDataText(getStreamContentsSynData(oAuthResponse.getStream()));
					} else {
						response.setDataText(oAuthResponse.getBody());
					}
					response.setCode(oAuthResponse.getCode());
					// 401 and 500 are rewritten to code 500 but do not clear isSuccess by
					// themselves; 503 and 504 are marked as failures with error 7. In every one of
					// these cases the cached token is dropped, so the next signRequest has to
					// obtain a new one.
					if (response.getCode() == 401 ||
							response.getCode() == HttpURLConnection.HTTP_INTERNAL_ERROR || response.getCode() == HttpURLConnection.HTTP_UNAVAILABLE ||
							response.getCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
		  	            
						if (response.getCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT || response.getCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
							isSuccess = false;//if error return false
							response.setError(7, StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECT_SERVER), "");
						} else {
							response.setCode(500);
						}
						OAuthRequestManager.getInstance().accessToken = null;
					}
					// A retry is asked for only when neither text nor binary data came back and
					// the request is still alive.
					if (response.getDataText() != null) {
						isReSend = false;
					} else if (response.getDataBinary() != null) {
						isReSend = false;
					} else if (!request.isAlive()) {//request die, stop
						isReSend = false;
					} else {
						isSuccess = false;//if error return false
						isReSend = true;
						// report the HTTP status when no data came back
						StringBuffer sb = new StringBuffer().append("ResponseCode: " + connection.getResponseCode())
								.append("/ResponseMsg: " + connection.getResponseMessage());
						response.setError(1, sb.toString());
					}
				} catch (MalformedURLException e1) {
					isSuccess = false;//if error return false
					response.setError(6, StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECT_SERVER), e1.getMessage() + "/" + e1.toString());
					MyLog.e(LOG_TAG, "MalformedURLException - " + e1.getMessage() + "/" + e1.toString());
				} catch (FileNotFoundException e2) {
					isSuccess = false;//if error return false
					response.setError(2, StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECT_SERVER), e2.getMessage() + "/" + e2.toString());
					MyLog.i(LOG_TAG, "FileNotFoundException - " + e2.getMessage() + "/" + e2.toString());
				} catch (SocketTimeoutException e3) {
					isSuccess = false;//if error return false
					response.setError(2, StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECT_SERVER), e3.getMessage() + "/" + e3.toString());
					MyLog.e(LOG_TAG, "FileNotFoundException - " + e3.getMessage() + "/" + e3.toString());
				} catch (UnknownHostException e) {
					isSuccess = false;
					isReSend = true;
					response.setError(2, StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECT_SERVER), e.getMessage() + "/" + e.toString());
					MyLog.e(LOG_TAG, "FileNotFoundException - " + e.getMessage() + "/" + e.toString());
				} catch (ConnectException e) {
					isSuccess = false;
					isReSend = true;
					response.setError(2, StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECT_SERVER), e.getMessage() + "/" + e.toString());
					MyLog.e(LOG_TAG, "IOException - " + e.getMessage() + "/" + e.toString());
				} catch (IOException e4) {
					isSuccess = false;//if error return false
					isReSend = true;
					response.setError(1, StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECTION), e4.getMessage() + "/" + e4.toString());
					MyLog.e(LOG_TAG, "IOException - " + e4.getMessage() + "/" + e4.toString());
				} catch (Exception e) {
					isSuccess = false;//if error return false
					isReSend = false;
					response.setError(1, StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECTION), e.getMessage() + "/" + e.toString());
					MyLog.e(LOG_TAG, "Throwable - " + e.getMessage() + "/" + e.toString());
				} finally {
					// Runs after every attempt, including the break path, so each attempt's
					// connection is released before the next one is opened.
					if (connection != null) {
						MyLog.i(LOG_TAG, "disconnect");
						connection.disconnect();
					}
				}
			} while (count <= RETRY_TIME && isReSend);

			HTTPListenner observer = null;
			// Liveness is checked again because the request may have been cancelled while the
			// transfer ran; a cancelled request gets no callback.
			boolean isAlive = true;
			if (response != null) {
				observer = response.getObserver();
				isAlive = response.request.isAlive();
			}

			if (observer != null && isAlive) {
				if (isSuccess) {
	                observer.onReceiveData(response);
				} else {
					observer.onReceiveError(response);
				}
			}
		} else if (request == null) {
			MyLog.i(LOG_TAG, "Request null");
		} else {
			MyLog.i(LOG_TAG, "Request NOT alive");
		}
		return null;
	}

	/**
	 * Copies the whole stream into a new file under the sync-data folder and returns a fixed
	 * marker instead of the contents. An IOException is rethrown unchecked.
	 */
	public String getStreamContentsSynData(InputStream in) {
		Preconditions.checkNotNull(in, "Cannot get String from a null object");
		FileOutputStream  fos = null;
		
		try {
		    MyLog.i("SYNDATA", "HTTP: getStreamContentsSynData : 1" );

		    // Passing null to the date formatter uses its default format. The timestamp keeps file
		    // names distinct between runs, and GlobalUtil records the name so that other code can
		    // locate the file.
		    String fileName = "temp_syndata_"+DateUtils.getCurrentDateTimeWithFormat(null)+".txt";
		    
		    GlobalUtil.setPathSynDataFileName(fileName);
		    File file = new File(ExternalStorage.getPathSynData(), fileName);
			
		    MyLog.i("SYNDATA", "HTTP: getStreamContentsSynData : 2" + fileName );
		    // A file with the same name is deleted and created again, so the output always starts
		    // empty.
		    if(!file.exists()){
		    	file.createNewFile();
		    } else {
		    	file.delete();
		    	file.createNewFile();
		    }
		    fos = new FileOutputStream(file);
		    
			byte[] b = new byte[1024];
			int n;
			// The loop copies in 1 KB chunks and stops when read returns 0 or -1; for example, a
			// 2500-byte body read with full buffers is written as 1024, 1024 and 452 bytes.
			while ((n = in.read(b)) > 0) {
				fos.write(b, 0, n);
			    MyLog.i("SYNDATA", "HTTP: getStreamContentsSynData : read buffer" );
			}
			
		    MyLog.i("SYNDATA", "HTTP: getStreamContentsSynData : read buffer DONE" );
			fos.flush();
		} catch (IOException e) {
		    MyLog.d("SYNDATA", "HTTP: getStreamContentsSynData : " + e.toString());
			throw new IllegalStateException("Error while reading response body", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
                    MyLog.e("getStreamContentsSynData", "fail", e);
				}
			}
		}
		return "SYNDATA_SUCCESS";
	}
        
}
