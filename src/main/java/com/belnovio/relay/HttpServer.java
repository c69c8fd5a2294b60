package com.belnovio.relay;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

// A small HTTP server: one request per connection, each connection on a thread of its own.
public abstract class HttpServer
{
	private final int port;
	private ServerSocket serverSocket;

	public HttpServer(int port)
	{
		this.port = port;
	}

	public abstract HttpResponse2 serve(HttpRequest2 request);

	public void startServer() throws IOException
	{
		final ServerSocket ss = new ServerSocket(port);
		serverSocket = ss;
		Thread listener = new Thread(() -> {
			// Accept errors are ignored and the loop retries; closing the socket in stopServer
			// ends it.
			while (!ss.isClosed())
			{
				try
				{
					final Socket socket = ss.accept();
					Thread worker = new Thread(() -> handle(socket));
					// Daemon threads do not keep the process alive.
					worker.setDaemon(true);
					worker.start();
				}
				catch (IOException ex)
				{
				}
			}
		}, "HttpServer:" + port);
		listener.setDaemon(true);
		listener.start();
	}

	public void stopServer()
	{
		try
		{
			if (serverSocket != null)
				serverSocket.close();
		}
		catch (IOException ex)
		{
		}
	}

	private void handle(Socket socket)
	{
		try
		{
			HttpRequest2 request = HttpRequest2.read(socket.getInputStream());
			if (request != null)
				serve(request).send(socket.getOutputStream());
		}
		catch (Throwable ex)
		{
		}
		finally
		{
			try
			{
				// One request per connection, whatever the outcome.
				socket.close();
			}
			catch (IOException ex)
			{
			}
		}
	}

	public static HttpResponse2 newFixedLengthResponse(HttpStatus status, String mime, String text)
	{
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		return new HttpResponse2(status, mime, new ResponseBody(new ByteArrayInputStream(data), data.length, null));
	}

	public static HttpResponse2 newStreamResponse(HttpStatus status, String mime, InputStream in, int contentLength, HttpURLConnection upstream)
	{
		// A length of zero or less becomes -1, so no Content-Length is sent.
		return new HttpResponse2(status, mime, new ResponseBody(in, contentLength > 0 ? contentLength : -1, upstream));
	}
}
