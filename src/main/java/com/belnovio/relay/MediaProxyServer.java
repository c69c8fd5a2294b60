package com.belnovio.relay;

import android.text.TextUtils;

import com.belnovio.android.util.MD5Util;
import com.belnovio.p2pplayer.HttpUtil;
import com.belnovio.p2pplayer.NetworkTime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

final public class MediaProxyServer extends HttpServer
{

	public static Map upstreamHeaders = new HashMap();
	public static Map douyuUrlCache = new HashMap();
	private static final String CRLF = "\r\n";
	public static int port = -1;
	public static String gslbHost = null;
	public static final String MIME_JSON = "application/json; charset=utf-8",
			MIME_HTML = "text/html; charset=utf-8", MIME_HLS = "application/vnd.apple.mpegurl", MIME_TEXT = "text/plain", MIME_OCTET_STREAM = "application/octet-stream";
	private static MediaProxyServer instance = null;
	private static final String NOT_FOUND_HTML = "<html><head><title>404 Not Found</title></head><body bgcolor=\"white\"><center><h1>404 Not Found</h1></center><hr><center>Acme Stream Proxy</center></body></html>";

	private MediaProxyServer(int port)
	{
		super(port);
		this.port = port;
	}

	private static HttpResponse2 serveDouyu(Map headers, Map parms)
	{
		String roomId = (String) parms.get("roomId");
		String playUrl = (String) douyuUrlCache.get("douyu" + roomId);
		if (TextUtils.isEmpty(playUrl) || !HttpUtil.isReachable(playUrl, null, false, 3000))
		{
			String response = HttpUtil.fetchString(String.format("http://m.douyu.com/html5/live?roomId=%s", roomId), null);
			try
			{
				JSONObject json = new JSONObject(response);
				playUrl = json.optJSONObject("data").optString("hls_url");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				playUrl = null;
			}
			if (TextUtils.isEmpty(playUrl) || !playUrl.startsWith("http://"))
				return notFound();
			douyuUrlCache.clear();
			douyuUrlCache.put("douyu" + roomId, playUrl);
		}
		parms.clear();
		parms.put("url", playUrl);
		parms.put("ext", "m3u8");
		parms.put("ts", "true");
		return servePlay(headers, parms);
	}
	private static HttpResponse2 serveGslb(Map headers, Map parms, String uri)
	{
		String stream_id = (String) parms.get("stream_id");
		String splatId = (String) parms.get("splatid");
		String getCdnIpServerHost = null;
		if (!TextUtils.isEmpty(gslbHost))
		{
			getCdnIpServerHost = gslbHost;
		}
		else if ("1011".equals(splatId))
		{
			getCdnIpServerHost = "gslb.live.video123456.com";
		}
		else
		{
			getCdnIpServerHost = "live.gslb.letv.com";
		}
		String url = String.format("http://%s/gslb?%s", getCdnIpServerHost, uri);
		String url1 = buildGslbUrl(true, stream_id, getCdnIpServerHost, uri);
		String url2 = buildGslbUrl(false, stream_id, getCdnIpServerHost, uri);
		Map reqheaders = new HashMap(headers.size() - 1);
		String tmp;
		Iterator iter = headers.keySet().iterator();
		while (iter.hasNext())
		{
			tmp = (String) iter.next();
			if (TextUtils.isEmpty(tmp) || "Host".equalsIgnoreCase(tmp)
					|| "http-client-ip".equalsIgnoreCase(tmp) || "remote-addr".equalsIgnoreCase(tmp))
				continue;
			reqheaders.put(tmp, headers.get(tmp));
		}
		String responseString = null;
		String formatedUrl = null;
		for (int i = 0; i < 5; i++)
		{
			if (i <= 1)
				formatedUrl = url;
			else if (i <= 2)
				formatedUrl = url2;
			else
				formatedUrl = url1;
			responseString = HttpUtil.fetchString(formatedUrl, reqheaders);
			
			if (!TextUtils.isEmpty(responseString) && responseString.contains("location") && responseString.contains(stream_id))
			{
				return newFixedLengthResponse(HttpStatus.OK, MIME_HTML, responseString);
			}
		}
		return notFound();
	}

	// Rebuilds the query without the lstm/lsdg/lsbv/lssv parameters; unless the signature is
	// kept, it also drops key/tm/splatid and signs the query again.
	private static String buildGslbUrl(Boolean keepSignature, String streamId, String getCdnIpServerHost, String uri)
	{
		String tmpUri = "";
		String tmpStr = null;
		String params[] = uri.split("&");
		for (int i = 0; i < params.length; i++)
		{
			tmpStr = params[i];
			if (TextUtils.isEmpty(tmpStr))
				continue;
			if (!keepSignature)
			{
				if (tmpStr.contains("key=") || tmpStr.contains("tm=") || tmpStr.contains("splatid="))
					tmpStr = "";
			}
			if (tmpStr.contains("lstm=") || tmpStr.contains("lsdg=") || tmpStr.contains("lsbv=") || tmpStr.contains("lssv="))
				continue;
			tmpUri = !TextUtils.isEmpty(tmpUri) ? tmpUri + "&" + tmpStr : tmpStr;
		}

		if (!keepSignature)
		{
			long tm = NetworkTime.getServerTime() + 60 * 5;
			String key = streamId + "," + tm + ",YOUR_GSLB_SIGN_KEY";
			key = MD5Util.getMD5String(key);
			tmpUri = tmpUri + "&splatid=1013&tm=" + tm + "&key=" + key;
		}
		return String.format("http://%s/gslb?%s", getCdnIpServerHost, tmpUri);
	}

	public static boolean start()
	{
		if (instance != null && port > 0)
			return true;
		try
		{
			int port = findFreePort();
			if (port < 0)
				return false;
			MediaProxyServer server = new MediaProxyServer(port);
			server.startServer();
			instance = server;
			return true;
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	private static HttpResponse2 servePlay(Map headers, Map parms)
	{
		String play = (String) parms.get("url");
		String ts = (String) parms.get("ts");
		String ext = (String) parms.get("ext");
		if (TextUtils.isEmpty(play) || !play.startsWith("http://"))
			return notFound();
		try
		{
			URL url = new URL(play);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setUseCaches(false);
			httpConn.setReadTimeout(5000);
			httpConn.setConnectTimeout(5000);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestProperty("Accept", "*/*");
			httpConn.setRequestProperty("Connection", "close");

			boolean uaFound = false;
			boolean flashFound = false;
			boolean rangeFound = false;

			String key = null;
			String value = null;
			Iterator iter = null;
			if (upstreamHeaders != null && upstreamHeaders.size() > 0)
			{
				iter = upstreamHeaders.keySet().iterator();
				while (iter.hasNext())
				{
					key = (String) iter.next();
					value = (String) upstreamHeaders.get(key);
					if (TextUtils.isEmpty(value))
						continue;
					if ("user-agent".equalsIgnoreCase(key))
						uaFound = true;
					else if ("range".equalsIgnoreCase(key))
						rangeFound = true;
					else if ("referer".equalsIgnoreCase(key))
						flashFound = true;
					httpConn.setRequestProperty(key, value.trim());
				}
			}
			if (!uaFound)
			{
				httpConn.setRequestProperty("User-Agent", HttpUtil.USER_AGENT_APPLE_CORE_MEDIA);
			}
			// a referer from the upstream headers marks a flash request
			if (flashFound)
			{
				httpConn.setRequestProperty("x-flash-version", "21,0,0,197");
			}

			if (!rangeFound && !"false".equalsIgnoreCase((String) parms.get("range")))
			{
				String range = (String) headers.get("range");
				if (!TextUtils.isEmpty(range))
					httpConn.setRequestProperty("Range", range);
			}
			httpConn.connect();
			int statusCode = httpConn.getResponseCode();
			HttpResponse2 rs = null;
			InputStream is = null;
			if (statusCode == 200 || statusCode == 206)
			{
				is = httpConn.getInputStream();
				StringBuilder responseData = new StringBuilder();
				String mimeType = httpConn.getContentType();
				if (TextUtils.isEmpty(mimeType))
					mimeType = MIME_OCTET_STREAM;
				else
					mimeType = mimeType.toLowerCase(Locale.US);
				String path = httpConn.getURL().getPath();
				if ("m3u8".equals(ext) || path.contains(".m3u8") || mimeType.contains("vnd.apple.mpegurl"))
				{
					// rewrite the playlist so that its entries point back to this proxy
					String line = "";
					try
					{
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						String host2 = null;
						String basePath = null;
						int port = httpConn.getURL().getPort();
						host2 = httpConn.getURL().getHost() + (port != -1 ? ":" + port : "");
						if (!TextUtils.isEmpty(path))
							basePath = path.substring(0, path.lastIndexOf("/") + 1);
						else
							basePath = "/";
						String host = "";
						if ("true".equalsIgnoreCase(ts))
						{
							host = (String) headers.get("host");
							if ("true".equalsIgnoreCase((String) parms.get("range")))
								host = String.format("http://%s/play?ts=true&range=true&url=", host);
							else
								host = String.format("http://%s/play?ts=true&url=", host);
						}
						while ((line = br.readLine()) != null)
						{
							if (!line.startsWith("#"))
							{
								if (line.indexOf("://") == 4)
								{
									line = host + UrlUtils.encodeUriIf(ts, line);
								}
								else if (line.startsWith("/"))
								{
									line = host + UrlUtils.encodeUriIf(ts, String.format("http://%s%s", host2, line));
								}
								else if (line.startsWith("../"))
								{
									URL baseUrl = new URL(String.format("http://%s%s", host2, basePath));
									URL trueUrl = new URL(baseUrl, line);
									line = host + UrlUtils.encodeUriIf(ts, trueUrl.toString());
								}
								else if (line.length() > 3 && !line.contains("://"))
								{
									line = host + UrlUtils.encodeUriIf(ts, String.format("http://%s%s%s", host2, basePath, line));
								}
							}
							else if (line.startsWith("#EXTINF"))
							{
								if (!line.endsWith(","))
								{
									line += ",";
								}
							}
							responseData.append(line).append(CRLF);
						}
					}
					catch (Throwable ex1)
					{
						ex1.printStackTrace();
						return notFound();
					}
					finally
					{
						if (is != null)
							try
							{
								is.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						if (httpConn != null)
							httpConn.disconnect();
					}
					rs = newFixedLengthResponse(HttpStatus.OK, MIME_HLS, responseData.toString());
				}
				else
				{
					int len = httpConn.getContentLength();
					int contentLength = len > 0 ? len : 0;
					String contentRange = httpConn.getHeaderField("Content-Range");
					rs = newStreamResponse(HttpStatus.lookup(statusCode), mimeType, is, contentLength, httpConn);
					if (!TextUtils.isEmpty(contentRange))
					{
						rs.addHeader("Content-Range", contentRange);
						rs.addHeader("Accept-Ranges", "bytes");
					}
				}
				return rs;
			}
			httpConn.disconnect();
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
		return notFound();
	}

	public static void stop()
	{
		if (instance != null)
		{
			try
			{
				instance.stopServer();
				instance = null;
				port = -1;
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private static HttpResponse2 notFound()
	{
		return newFixedLengthResponse(HttpStatus.NOT_FOUND, MIME_HTML, NOT_FOUND_HTML);
	}

	private static int findFreePort()
	{
		for (int i = 8015; i < 8025; i++)
		{
			try
			{
				new ServerSocket(i).close();
			}
			catch (Exception ex)
			{
				continue;
			}
			return i;
		}
		return -1;
	}

	@Override
	public final HttpResponse2 serve(HttpRequest2 request)
	{
		if (request == null)
			return notFound();
		String uri = request.getUri();
		String method = request.getMethod().toString();
		String queryParams = request.getQueryParameterString();
		Map parms = request.getParms();
		Map headers = request.getHeaders();
		try
		{
			if ("GET".equalsIgnoreCase(method))
			{
				if ("/play".equalsIgnoreCase(uri))
				{
					return servePlay(headers, parms);
				}
				else if ("/gslb".equalsIgnoreCase(uri))
				{
					return serveGslb(headers, parms, queryParams);
				}
				else if ("/douyu".equalsIgnoreCase(uri))
				{
					return serveDouyu(headers, parms);
				}
			}
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
		return notFound();
	}
}
