package com.vklocks.exit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a url over HTTP. execute(0) is a GET, the only request the app makes; a failure is
 * thrown to the caller.
 */
public class RestClient {

	private final String url;
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	/**
	 * method is ignored. readLine drops line endings and each line gets '\n', so "a\r\nb" comes
	 * back as "a\nb\n".
	 */
	public void execute(int method) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
				body.append(line).append('\n');
			response = body.toString();
		} finally {
			// On failure, response keeps its earlier value, which is null before any success.
			connection.disconnect();
		}
	}

	public String getResponse() {
		return response;
	}
}
