/*
 * Fetches the ETag for a URL, which FileDownloader uses to decide whether a partial download may
 * resume.
 */
package com.selbero.azimov.services;

import com.selbero.azimov.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHeadRequest {

	public static class HeadResult {
		public String etag = null;
	}
	
	/**
	 * The connection uses the default request method. The returned etag stays null when the header
	 * is absent or an IOException occurs.
	 */
	public static HeadResult fetchEtag(String contentUrl) {
		HeadResult result = null;
		try {
			result = new HeadResult();
			
			HttpURLConnection connection = (HttpURLConnection) (new URL(contentUrl)).openConnection();
			connection.setRequestProperty("Accept-Encoding", "gzip");
			connection.setRequestProperty("Accept", "*/*");
			connection.setRequestProperty("User-Agent", BaseApiRequest.getDefaultUserAgent());
			connection.connect();
			result.etag = connection.getHeaderField("ETag");
			connection.disconnect();
		} catch (IOException e) {
			Logger.error("HttpHeadRequest", "Http Error", e);
		}
		
		return result;
	}
}
