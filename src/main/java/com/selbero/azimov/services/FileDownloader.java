/*
 * Downloads one URL into a local file and saves each response's headers as a serialized map in a
 * sibling ".header" file. Later runs read that file to send conditional headers or to resume.
 * runRequest runs first: when the cached ETag and Content-Length show a shorter local file, it
 * confirms the ETag with HttpHeadRequest and sets a Range header, or deletes the partial file and
 * stops. addHeaders then chooses Range or conditional headers and adds auth, and configureTimeouts
 * installs the TLS socket factory for host. onResponse checks continuity, stores the headers and
 * streams the body through DatabaseDownloader, writing gzip bodies to a ".gzip" file.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import com.pritelor.core.ssl.SSLTrustFactory;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.listeners.ProgressListener;
import com.selbero.azimov.model.Priority;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class FileDownloader extends BaseApiRequest {

	private static final String LOG_TAG = "FileDownloader";
	
	/**
	 * Optional; receives the success flag in onFinished.
	 */
	private FinishCallback finishListener;
	private ProgressListener callback;
	private final String downloadUrl;
	private File file;
	/**
	 * Set by runRequest when a partial download can resume; while set, addHeaders sends Range
	 * instead of the conditional headers.
	 */
	private String rangeHeader;
	private DatabaseDownloader downloadWriter;
	private String host;
	/**
	 * When non-empty, replaces the stored sync token in the Authorization header.
	 */
	private String authToken;
	private boolean requiresAuth;
	/**
	 * Gates addConditionalHeaders; the constructors set it to true.
	 */
	private boolean useConditionalHeaders = true;
	/**
	 * Text that the lower-cased Content-Type must contain; empty or null accepts any response.
	 */
	private String requiredContentType;
	
	public FileDownloader(File file, String url, ProgressListener callback) {
		this(file, url, callback, Priority.NONE);
	}
	
	public FileDownloader(File file, String url, ProgressListener callback, Priority priority) {
		super(priority);
		this.file = file;
		this.downloadUrl = url;
		this.callback = callback;
		this.requiresAuth = false;
		this.useConditionalHeaders = true;
	}
	
	public FileDownloader(File file, String url, ProgressListener callback, FinishCallback finish) {
		this(file, url, callback);
		this.finishListener = finish;
	}
	
	public FileDownloader(File file, String url, ProgressListener callback, boolean requiresAuth, String requiredContentType) {
		this(file, url, callback);
		this.requiresAuth = requiresAuth;
		this.requiredContentType = requiredContentType;
	}
	
	/**
	 * Removes the data file and its ".header" sidecar; returns true if either delete succeeded.
	 */
	public static boolean deleteFiles(String path) {
		boolean deleted = new File(path).delete();
		deleted |= new File(path + ".header").delete();
		return deleted;
	}
	
	public void setFinishListener(FinishCallback finish) {
		this.finishListener = finish;
	}
	
	public void setHost(String hostname) {
		this.host = hostname;
	}
	
	@Override
	protected void onFinished(boolean success) {
		if (finishListener != null) {
			finishListener.onFinish(success);
		}
	}
	
	@Override
	protected boolean handleResponseCode(int responseCode, HttpURLConnection connection) throws IOException {
		boolean shouldRetry = super.handleResponseCode(responseCode, connection);
		return shouldRetry;
	}
	
	@Override
	protected boolean addHeaders(HttpURLConnection connection)
			throws IOException {
		connection.setRequestProperty("Accept-Encoding", "gzip");
		
		// A resume request sends only Range; conditional headers are added only for a fresh
		// request.
		if (this.rangeHeader == null) {
			if (this.useConditionalHeaders) {
				this.addConditionalHeaders(connection);
			}
		} else {
			connection.setRequestProperty("Range", this.rangeHeader);
		}
		
		if (this.requiresAuth) {
			// Uses authToken when set, otherwise the sync token looked up with this request's
			// userAgent.
			connection.setRequestProperty("Authorization", 
					TextUtils.isEmpty(this.authToken) ? SyncPrefs.getSyncToken(this.userAgent) : this.authToken);
		}
		
		return super.addHeaders(connection);
	}
	
	protected void addConditionalHeaders(HttpURLConnection connection) {
		Map<String, List<String>> headers = loadHeadersFromFile();
		
		// support if modified since, if the file already exists
		if (this.file.exists()) {
			// Prefers the server's cached Last-Modified value. Without a header file it falls back
			// to the local file's modification time in GMT form.
			String ifModifiedSince = headers != null ?
					getHeaderValue(headers, "Last-Modified") :
					new Date(this.file.lastModified()).toGMTString();
			connection.setRequestProperty("If-Modified-Since", ifModifiedSince);
		}
		
		// also support e-tags
		String etag = getHeaderValue(headers, "ETag");
		if (etag != null) {
			connection.setRequestProperty("If-None-Match", etag);
		}
	}
	
	@Override
	protected void configureTimeouts(HttpURLConnection connection) {
		super.configureTimeouts(connection);
		
		if (connection instanceof HttpsURLConnection) {
			HttpsURLConnection https = (HttpsURLConnection) connection;
			
			try {
				// Builds a socket factory for the host set by setHost. If that fails, the error is
				// logged and the connection keeps its default factory.
				SSLSocketFactory socketFactory = SSLTrustFactory.INSTANCE.createSocketFactory(this.host);
				https.setSSLSocketFactory(socketFactory);
			} catch (KeyManagementException e) {
				Logger.error(LOG_TAG, "Key error creating TlsSocketFactory", e);
			} catch (NoSuchAlgorithmException e) {
				Logger.error(LOG_TAG, "Algorithm error creating TlsSocketFactory", e);
			} 
		}
	}

	@Override
	public String getUrl() {
		return this.downloadUrl;
	}

	@Override
	protected boolean shouldProcessResponse(HttpURLConnection connection) throws IOException {
		// Only the header is lower-cased, so requiredContentType must be given in lower case:
		// "pdf" matches "Application/PDF", while "PDF" would not. A rejected response is tagged
		// "incompatible file content".
		if(TextUtils.isEmpty(requiredContentType)) {
			return true;
		}
		else if(connection.getHeaderField("Content-Type") != null &&
				connection.getHeaderField("Content-Type").toLowerCase().contains(requiredContentType)){
			return true;
		}
		else {
			setTag("incompatible file content");
			return false;
		}
	}

	public void setAuthToken(String apiToken) {
		this.authToken = apiToken;
	}
	
	@Override
	public void onResponse(HttpURLConnection connection) throws IOException {
		// Nothing is written when the base request has recorded an error text.
		if (TextUtils.isEmpty(getErrorText())) {
			FileOutputStream outputStream = null;
			InputStream inputStream = null;
			try {
				// open input stream
				inputStream = connection.getInputStream();
				// getContentLength returns -1 when the server sends no length; the value goes to
				// the writer unchanged.
				final int fileSize = connection.getContentLength();
				final String encoding = connection.getHeaderField("Content-Encoding");
				final String md5 = connection.getHeaderField("Content-MD5");
				final String remoteEtag = connection.getHeaderField("ETag");
				// A 206 Partial Content status means the body continues the existing local file.
				final boolean isContinuation = connection.getResponseCode() == 206;
				
				
				if (isContinuation) {
					// ensure etags match
					if (remoteEtag == null) {
						return;
					}
					
					Map<String, List<String>> headers = loadHeadersFromFile();
					String oldEtag = null;
					if (headers != null) {
						oldEtag = getHeaderValue(headers, "ETag");
					}
					
					if (oldEtag == null || !oldEtag.equalsIgnoreCase(remoteEtag)) {
						// did not match, or no old data cached
						return;
					}
				}
				
				// save the response's headers, keeping the full cached Content-Length when resuming
				Map<String, List<String>> responseHeaders = new HashMap<String, List<String>>(connection.getHeaderFields());
				if (isContinuation) {
					// A 206 response reports only the remaining length, so the cached full
					// Content-Length is stored instead. For a 1000-byte file with 600 bytes local,
					// the response says 400 but 1000 is saved, which lets runRequest compare
					// against the full size next time.
					responseHeaders.put("Content-Length", getHeaderValue(loadHeadersFromFile(), "Content-Length") == null ? null : loadHeadersFromFile().get("Content-Length"));
				}
				saveHeadersToFile(responseHeaders);
				
				// Open our output stream - when gzip encoded, write to a separate .gzip file instead of the destination location.
				boolean gzipEncoding = false;
				File systemFile = this.file;
				if ("gzip".equalsIgnoreCase(encoding)) {
					systemFile = new File(this.file.getAbsolutePath() + ".gzip");
					gzipEncoding = true;
				}
				
				if (!systemFile.exists()) {
					systemFile.createNewFile();
				}
				// The length already on disk is passed to the writer as its starting byte count.
				long current = systemFile.length();
				// Appends only for a continuation; any other response overwrites the file from the
				// start.
				outputStream = new FileOutputStream(systemFile, isContinuation);

				// Start downloading
				downloadWriter = new DatabaseDownloader(outputStream, inputStream, callback, current, fileSize, this.file);
				if (gzipEncoding) {
					downloadWriter.setCompressedFile(systemFile);
				}
				downloadWriter.setMd5(md5);
				downloadWriter.download();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						Logger.debug(LOG_TAG, "onRead could not close output: " + e.getMessage()); 
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						Logger.debug(LOG_TAG, "onRead could not close input: " + e.getMessage());
					}
				}
			}
		}
	}
	
	public File getFile() {
		return this.file;
	}
	
	@Override
	protected boolean runRequest() {
		Map<String, List<String>> headers = loadHeadersFromFile();
		// check to see if it is a partial download
		if (headers != null) {
			String etag = getHeaderValue(headers, "ETag");
			// A missing or non-numeric Content-Length gives null, which skips the resume check.
			Integer fileSize = HashUtils.parseIntegerOr(getHeaderValue(headers, "Content-Length"), null);
			if (!TextUtils.isEmpty(etag) && fileSize != null && fileSize > 0) {
				// file exists and has a cached etag, check local file size vs cached size
				File systemFile = this.file;
				// When the cached response was gzip encoded, the partial bytes sit in the ".gzip"
				// file, so that file's length is the one compared.
				if (isGzipped(headers)) {
					systemFile = new File(this.file.getAbsolutePath() + ".gzip");
				}
				
				if (systemFile.exists()) {
					long current = systemFile.length();
					// Only a shorter local file triggers a resume; an equal or larger one goes
					// straight to the normal request with conditional headers.
					if (fileSize > current) {
						// the file size is smaller than requested
						// ask the server for the current ETag
						HttpHeadRequest.HeadResult result = HttpHeadRequest.fetchEtag(this.getUrl());
						// E.g. a cached length of 1000 with 600 bytes local and matching ETags
						// gives the header "bytes=600-". A null result, a null ETag or a mismatch
						// deletes the partial file, and the request is not run.
						if (result != null && result.etag != null && etag.equalsIgnoreCase(result.etag)) {
							// etags match, we can continue partial download
							this.rangeHeader = "bytes=" + current + "-";
						} else {
							// etag could not be matched or did not return, discard the partial file
							systemFile.delete();
							return false;
						}
					}
				}
			}
		}
		
		return super.runRequest();
	}
	
	/**
	 * Returns the first value for the key, or null when the map is null or has no value; the key
	 * lookup is exact and case-sensitive.
	 */
	private String getHeaderValue(Map<String, List<String>> headers, String key) {
		String result = null;
		
		if (headers != null) {
			List<String> values = headers.get(key);
			if (values != null && values.size() > 0) {
				result = values.get(0);
			}
		}
		
		return result;
	}
	
	private boolean isGzipped(Map<String, List<String>> headers) {
		String encoding = getHeaderValue(headers, "Content-Encoding");
		return encoding != null ? encoding.equalsIgnoreCase("gzip") : false;
	}
	
	private void saveHeadersToFile(Map<String, List<String>> headers) {
		// create hashmap and copy
		Map<String, List<String>> tempHeaders = new HashMap<String, List<String>>();
		// A HashMap copy is written because HashMap is Serializable, whatever map type the caller
		// passed.
		tempHeaders.putAll(headers);
		
		FileOutputStream fileStream = null;
		ObjectOutputStream objectStream = null;
		
		try {
			// If the sidecar cannot be opened, the headers are not saved; every failure in this
			// method is only logged.
			fileStream = new FileOutputStream(this.file.getAbsolutePath() + ".header");
		} catch (FileNotFoundException e) {
			Logger.debug(LOG_TAG, "saveHeadersToFile: " + e.getMessage());
		}
		
		try {
			if (fileStream != null) {
				objectStream = new ObjectOutputStream(fileStream);
				// save to object output stream
				objectStream.writeObject(tempHeaders);
			}
		} catch (IOException e) {
			Logger.debug(LOG_TAG, "saveHeadersToFile: " + e.getMessage());
		} finally {
			// close streams
			if (objectStream != null) {
				try {
					objectStream.close();
				} catch (IOException e) {
					Logger.debug(LOG_TAG, "saveHeadersToFile: " + e.getMessage());
				}
			}
			
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					Logger.debug(LOG_TAG, "saveHeadersToFile: " + e.getMessage());
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, List<String>> loadHeadersFromFile() {
		Map<String, List<String>> headers = null;
		// check if file exists
		String headerFile = this.file.getAbsolutePath() + ".header";
		// A missing file, a read error or an unknown class all yield null, which callers treat as
		// having no cached headers.
		if (new File(headerFile).exists()) {
			// load headers from file
			FileInputStream fileStream = null;
			ObjectInputStream objectStream = null;
			
			try {
				fileStream = new FileInputStream(headerFile);
			} catch (FileNotFoundException e) {
				Logger.debug(LOG_TAG, "loadHeadersFromFile: " + e.getMessage());
			}

			if (fileStream != null) {
				try {
					objectStream = new ObjectInputStream(fileStream);
					// read from object input stream
					HashMap<String, List<String>> tempHeaders = (HashMap<String, List<String>>) objectStream.readObject();
					headers = tempHeaders;
				}  catch (IOException e) {
					Logger.debug(LOG_TAG, "loadHeadersFromFile: " + e.getMessage());
				} catch (ClassNotFoundException e) {
					Logger.debug(LOG_TAG, "loadHeadersFromFile: " + e.getMessage());
				} finally {
					// close streams
					if (objectStream != null) {
						try {
							objectStream.close();
						} catch (IOException e) {
							Logger.debug(LOG_TAG, "loadHeadersFromFile: " + e.getMessage());
						}
					}

					if (fileStream != null) {
						try {
							fileStream.close();
						} catch (IOException e) {
							Logger.debug(LOG_TAG, "loadHeadersFromFile: " + e.getMessage());
						}
					}
				}
			}
		}
		
		if (headers != null) {
			// create hashmap and copy
			Map<String, List<String>> tempHeaders = new HashMap<String, List<String>>();
			tempHeaders.putAll(headers);
			return tempHeaders;
		} else {
			return null;
		}
	}
	
	/**
	 * Looks the URL up in RequestDispatcher and returns the task only when it is a FileDownloader;
	 * otherwise returns null.
	 */
	public static FileDownloader findDownload(String url) {
		    
	    PrioritizedTask task = RequestDispatcher.getInstance().findTask(url);
		if(task!=null && task instanceof FileDownloader) {
			return (FileDownloader) task;
		}
		
		return null;
	}
}
