package com.belnovio.relay;

import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

final public class UrlUtils
{
	public static final String ERROR_HTML = "<html><head><title>404 Not Found</title></head><body bgcolor=\"white\"><center><h1>404 Not Found</h1></center><hr><center>Acme Stream Proxy</center></body></html>";
	private static final String[] MEDIA_EXTENSIONS = { ".m3u8", ".mp4", ".ts" };

	private static String formatTime(int type, long millis)
	{
		String format = "yyyy/MM/dd HH:mm:ss";
		if (type == 1)
			format = "HH:mm";
		else if (type == 2)
			format = "yyyyMMdd";
		else if (type == 3)
			format = "yyyy-MM-dd";
		else if (type == 4)
			format = "yyyy/MM/dd";
		else if (type == 5)
			format = "HH:mm:ss";
		else if (type == 6)
			format = "HHmmss";
		else if (type == 7)
			format = "HH";
		else if (type == 8)
			format = "yyyyMMddHHmmss";
		else if (type == 9)
			format = "yyyy-MM-dd-HH";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return sdf.format(new Date(millis));
	}

	public static String base64Decode(String string)
	{
		return new String(android.util.Base64.decode(string, android.util.Base64.DEFAULT));
	}

	private static String extractFileName(String url, Boolean ignoreExt)
	{
		String fileName = url.replace("\\", "/");
		if (fileName.contains("?"))
			fileName = fileName.split("\\?")[0];
		if (fileName.contains("/"))
		{
			fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
			if (!ignoreExt && fileName.contains("."))
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
		}
		return fileName;
	}

	public static String encodeUriIf(String ts, String url)
	{
		return "true".equals(ts) ? Uri.encode(url) : url;
	}

	private static String httpGet(String url, String ua, String referer)
	{
		String content = null;
		try
		{
			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.socket.timeout", 3000); // 3s
			client.getParams().setParameter("http.connection.timeout", 2000); // 2s
			HttpGet httpget = new HttpGet(url);
			httpget.setHeader("User-Agent", ua);
			httpget.setHeader("Referer", referer);
			httpget.setHeader("x-flash-version", "17,0,0,134");
			httpget.setHeader("Connection", "close");
			HttpResponse httpResponse = client.execute(httpget);
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				content = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		}
		catch (Throwable ex)
		{

		}
		return content;
	}

	private static String getFileName(String url)
	{
		Boolean ignoreExt = true;
		String fileName = url.replace("\\", "/");
		if (fileName.contains("?"))
			fileName = fileName.split("\\?")[0];
		if (fileName.contains("/"))
		{
			fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
			if (!ignoreExt && fileName.contains("."))
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
		}
		return fileName;
	}

	public static String firstRegexGroup(String content, String regex)
	{
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		if (m.find())
		{
			return m.group(1);
		}
		return null;
	}

	private static String firstRegexMatch(String content, String regex)
	{
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		if (m.find())
		{
			return m.group(1);
		}
		return null;
	}

	private static boolean isDigits(String str)
	{
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	private static boolean hasMediaExtension(String url)
	{
		boolean has = false;
		if (TextUtils.isEmpty(url))
			return has;
		String subUrl = url;
		if (subUrl.contains("/"))
			subUrl = subUrl.substring(subUrl.lastIndexOf("/") + 1, subUrl.length());
		for (String item : MEDIA_EXTENSIONS)
		{
			if (subUrl.contains(item))
			{
				has = true;
				break;
			}
		}
		return has;
	}
}
