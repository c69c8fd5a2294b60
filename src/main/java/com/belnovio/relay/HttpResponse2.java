package com.belnovio.relay;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpResponse2
{
	private final HttpStatus status;
	private final String mimeType;
	private final ResponseBody body;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	HttpResponse2(HttpStatus status, String mimeType, ResponseBody body)
	{
		this.status = status;
		this.mimeType = mimeType;
		this.body = body;
	}

	public void addHeader(String name, String value)
	{
		// The same name twice keeps the last value; insertion order is kept.
		headers.put(name, value);
	}

	// Writes the status line, the headers and the body; the connection closes after it.
	void send(OutputStream out) throws IOException
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("HTTP/1.1 ").append(status.code).append(' ').append(status.description).append("\r\n");
			sb.append("Content-Type: ").append(mimeType).append("\r\n");
			// A length of -1 sends no Content-Length; the client reads until the close.
			if (body.length >= 0)
				sb.append("Content-Length: ").append(body.length).append("\r\n");
			for (Map.Entry<String, String> e : headers.entrySet())
				sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
			// Always sent, which lets a body of unknown length end with the connection.
			sb.append("Connection: close\r\n\r\n");
			out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
			body.writeTo(out);
			out.flush();
		}
		finally
		{
			// Closed even when writing fails, which also disconnects any upstream.
			body.close();
		}
	}
}
