package com.belnovio.relay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class HttpRequest2
{
	private String method;
	private String uri;
	private String query = "";
	private final Map<String, String> parms = new HashMap<String, String>();
	private final Map<String, String> headers = new HashMap<String, String>();

	// Reads the request line and the headers; null when the request line is not there.
	static HttpRequest2 read(InputStream in) throws IOException
	{
		// ISO-8859-1 maps each byte to one char, so header bytes pass through unchanged.
		BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
		String line = br.readLine();
		// An empty stream, or a request line without a space, gives null.
		String[] parts = line == null ? new String[0] : line.split(" ");
		if (parts.length < 2)
			return null;
		HttpRequest2 request = new HttpRequest2();
		request.method = parts[0];
		String target = parts[1];
		int q = target.indexOf('?');
		request.uri = q < 0 ? target : target.substring(0, q);
		if (q >= 0)
		{
			request.query = target.substring(q + 1);
			for (String pair : request.query.split("&"))
			{
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				// A name without "=" gets an empty value; a repeated name keeps its last value.
				request.parms.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		// Reading stops at the blank line or end of stream; any body is left unread.
		while ((line = br.readLine()) != null && !line.isEmpty())
		{
			int colon = line.indexOf(':');
			if (colon > 0)
				request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
		}
		return request;
	}

	private static String decode(String s)
	{
		try
		{
			return URLDecoder.decode(s, "UTF-8");
		}
		catch (Exception ex)
		{
			// A malformed escape leaves the text as it came.
			return s;
		}
	}

	public String getUri()
	{
		return uri;
	}

	public String getMethod()
	{
		return method;
	}

	public String getQueryParameterString()
	{
		return query;
	}

	public Map<String, String> getParms()
	{
		return parms;
	}

	public Map<String, String> getHeaders()
	{
		return headers;
	}
}
