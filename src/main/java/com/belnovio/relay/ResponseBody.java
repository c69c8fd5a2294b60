package com.belnovio.relay;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

// A body copied from its stream as it is read; length -1 when it is not known.
public final class ResponseBody
{
	private final InputStream stream;
	final long length;
	private final HttpURLConnection upstream;

	ResponseBody(InputStream stream, long length, HttpURLConnection upstream)
	{
		this.stream = stream;
		this.length = length;
		this.upstream = upstream;
	}

	void writeTo(OutputStream out) throws IOException
	{
		byte[] buffer = new byte[16384];
		int n;
		// Copies to end of stream, whatever length says.
		while ((n = stream.read(buffer)) != -1)
			out.write(buffer, 0, n);
	}

	void close()
	{
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
		}
		// Disconnected after the stream closes, which releases the upstream connection.
		if (upstream != null)
			upstream.disconnect();
	}
}
