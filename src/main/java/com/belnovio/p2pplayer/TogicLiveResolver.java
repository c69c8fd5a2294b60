package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.MD5Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class TogicLiveResolver extends BaseParser {
	String playUrl = null;
	Timer timer = null;
	
	@Override
	public final boolean isReady() {
		return playUrl != null;
	}

	@Override
	public final boolean isValidUrl(String strUrl) {
        return !TextUtils.isEmpty(strUrl) && (strUrl.startsWith("http://live.togic.com/live/"));
	}

	@Override
	public final String resolveUrl(String strUrl) {
		return playUrl;
	}

	@Override
	public final void setSource(String url) {
		super.setSource(url);
		playUrl = null;
		synchronized (this) {
		    cancelTimer();
		}
		new Thread(new TogicParseTask(this, url)).start();
	}

	@Override
	public final void stop(String url) {
		super.stop(url);
		playUrl = null;
        synchronized (this) {
        	cancelTimer();
        }
	}

	@Override
	public final Map getHttpHeader(String url) {
		Map params = null;
		if (url.startsWith("http://live.togic.com/live/letv_ipad")) {
			params = new HashMap(2);
	    	params.put("User-Agent", "SuperNode Downloader/1.0.19");
	    	params.put("Connection", "close");
		}
		return params;
	}
    
    void finishRecord() {
        if (record != null) {
        	record.endParse = System.currentTimeMillis()/1000;
        	record.parsedUrl = playUrl;
        	record.parseType = "_togic_m3u8";
        	record.parserName = TogicLiveResolver.class.getSimpleName();
        }
    }
    
    final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
    
	// Resolves a live.togic.com channel url into a playable stream url.
	void resolve(String url) {
		if (TextUtils.isEmpty(url)) {
			playUrl = "error://type=togic&url=null";
			return;
		}
		record.beginParse = System.currentTimeMillis()/1000;
		if (url.contains("http://live.togic.com/live/letv_ipad/")) {
			String streamId = null;
			int start = url.indexOf("/letv_ipad/");
			if (start > 0 && start < url.length()) {
				streamId = url.substring(start+11);
				int index = streamId.lastIndexOf('/');
				if (index > 0) {
					streamId = streamId.substring(0, index);
				}
			} else {
				playUrl = "error://type=togic&streamId=null";
				return;
			}
			String urlStr = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&sign=live_tv&platid=10&splatid=1004&tm=10&format=1&expect=3", streamId);
			fetchPlayList(urlStr);
			return;
        } else if (url.startsWith("http://live.togic.com/live/letv_ipad4/")) {
        	String streamId = null;
            int start = url.indexOf("/letv_ipad4/");
            if (start > 0 && start < url.length()) {
                streamId = url.substring(start+12);
                int index = streamId.lastIndexOf('/');
                if (index > 0) {
                    streamId = streamId.substring(0, index);
                }
            } else {
            	playUrl = "error://type=togic&streamId=null";
            	return;
            }
			String cacheUrl = String.format("http://live.togic.com/proxy/cache/get?key=letv_ipad4_%s&access_token=%s", streamId, MD5Util.getMD5String(String.valueOf(System.currentTimeMillis())));
			String letvUrl = HttpUtil.get(cacheUrl, null, true);
			if (TextUtils.isEmpty(letvUrl) || !letvUrl.contains(streamId)) {
				letvUrl = HttpUtil.get(cacheUrl, null, true);
			}
			if (TextUtils.isEmpty(letvUrl) || !letvUrl.contains(streamId)) {
				playUrl = "error://type=togic&M3U8Error";
				return;
			}
			if (letvUrl != null) {
				String oldStreamName = RegexUtil.find(letvUrl, "stream_id=(.*?)&");
				String newStreamName = null;
				if (oldStreamName.equals("shenzhen")) {
		              newStreamName = "shenzhenHD_1800";
		            } else if (oldStreamName.equals("dongfangHD_1300") || oldStreamName.equals("dongfangHD_1800")) {
		              newStreamName = "neimenggu";
		            } else if (oldStreamName.equals("hunanHD_1300") || oldStreamName.equals("hunanHD_1800") || oldStreamName.equals("zhejiangHD_1800") || oldStreamName.equals("zhejiangHD_1300")) {
		              newStreamName = "guangxi";
		            } else if (oldStreamName.contains("cctv5_")) {
		              newStreamName = "shengdian_1300";
		            } else if (oldStreamName.contains("HD")) {
		              newStreamName = "lvyou";
		            } else {
		              newStreamName = "lvyou";
		            }
				String urlStr = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&sign=live_tv&platid=10&splatid=1004&tm=10&format=1&expect=3", newStreamName);
				String gslbUrl = resolveGslbRedirect(urlStr);
				String oldIpGslb = RegexUtil.find(letvUrl, "http://(.*?)/");
				String newIpGslb = RegexUtil.find(gslbUrl, "http://(.*?)/");
				if ((!TextUtils.isEmpty(oldIpGslb)) && (!TextUtils.isEmpty(newIpGslb))) {
					letvUrl = letvUrl.replace(oldIpGslb, newIpGslb);
					String oldPathGslb = RegexUtil.find(letvUrl, "path=(.*?)&");
					String newPathGslb = RegexUtil.find(gslbUrl, "path=(.*?)&");
					if ((!TextUtils.isEmpty(oldPathGslb)) && (!TextUtils.isEmpty(newPathGslb))) {
					  letvUrl = letvUrl.replace(oldPathGslb, newPathGslb);
					}
				}
			} else {
			    letvUrl = "error://type=togic&Url=null";
			}
			playUrl = letvUrl;
			return;
        } else if (url.startsWith("http://live.togic.com/live/letv_ipad6/")) {
        	String streamId = null;
            int start = url.indexOf("/letv_ipad6/");
            if (start > 0 && start < url.length()) {
                streamId = url.substring(start+12);
                int index = streamId.lastIndexOf('/');
                if (index > 0) {
                    streamId = streamId.substring(0, index);
                }
            } else {
                playUrl = "error://type=togic&streamId=null";
                return;
            }
            String cacheUrl = String.format("http://live.togic.com/proxy/cache/get?key=key_letv_ipad6&access_token=%s", MD5Util.getMD5String(String.valueOf(System.currentTimeMillis())));
			String key = HttpUtil.get(cacheUrl, null, true);
			if (TextUtils.isEmpty(key)) {
				key = HttpUtil.get(cacheUrl, null, true);
			}
			if (TextUtils.isEmpty(key)) {
				playUrl = "error://type=togic&key=null";
				return;
			}
			Map header = new HashMap(1);
			header.put("User-Agent", HttpUtil.USER_AGENT_APPLE_CORE_MEDIA);
			String letvUrl = HttpUtil.get(String.format("http://parse.moretv.com.cn/channel2/%s?%s", streamId, key), header, true);
			if (TextUtils.isEmpty(letvUrl) || !letvUrl.contains(streamId)) {
				letvUrl = HttpUtil.get(String.format("http://parse.moretv.com.cn/channel3/%s?%s", streamId, key), header, true);
			}
			if (TextUtils.isEmpty(letvUrl) || !letvUrl.contains(streamId)) {
				playUrl = "error://type=togic&M3U8Error";
				return;
			}
			if (letvUrl != null) {
		        letvUrl = rewriteLetvUrl(letvUrl);
			} else { 
				letvUrl = "error://type=togic&Url=null";
			}
			playUrl = letvUrl;
			return;
        } else if (url.startsWith("http://live.togic.com/live/letv_ipad3/")) {
            String streamId = null;
            int start = url.indexOf("/letv_ipad3/");
            if (start > 0 && start < url.length()) {
                streamId = url.substring(start+12);
                int index = streamId.lastIndexOf('/');
                if (index > 0) {
                    streamId = streamId.substring(0, index);
                }
            } else {
                playUrl = "error://type=togic&streamId=null";
                return;
            }
            String urlStr = String.format("http://g3com.cp21.ott.cibntv.net/r?format=2&stream_id=%s", streamId);
    		String letvHtml = HttpUtil.get(urlStr, null, true);
    		if (TextUtils.isEmpty(letvHtml)) {
    			letvHtml = HttpUtil.get(urlStr, null, true);
    		}
    		String recommend = RegexUtil.find(letvHtml, "<recommend>(.*?),");
    		if (TextUtils.isEmpty(recommend)) {
    		    recommend = "";
    		} else {
    			recommend = String.format("&must=%s", recommend);
    		}
    		urlStr = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&sign=live_tv&platid=10&splatid=1002&tm=10&format=1&expect=3%s", streamId, recommend);
    		fetchPlayList(urlStr);
    		return;
        } else if (url.startsWith("http://live.togic.com/live/letv_ipad11/")) {
        	String streamId = null;
            int start = url.indexOf("/letv_ipad11/");
            if (start > 0 && start < url.length()) {
                streamId = url.substring(start+13);
                int index = streamId.lastIndexOf('/');
                if (index > 0) {
                    streamId = streamId.substring(0, index);
                }
            } else {
                playUrl = "error://type=togic&streamId=null";
                return;
            }
			String cacheUrl = String.format("http://live.togic.com/proxy/cache/get?key=letv1011_%s&access_token=%s", streamId, MD5Util.getMD5String(String.valueOf(System.currentTimeMillis())));
			String letvUrl = HttpUtil.get(cacheUrl, null, false);
			if (TextUtils.isEmpty(letvUrl) || !letvUrl.startsWith("http://")) {
				letvUrl = HttpUtil.get(cacheUrl, null, false);
			}
			if (TextUtils.isEmpty(letvUrl) || !letvUrl.startsWith("http://")) {
                playUrl = "error://type=togic&proxy=null";
                return;
            }
			int headerIndex = letvUrl.indexOf("&header=");
			if (headerIndex > 0) {
			  letvUrl = letvUrl.substring(0, headerIndex);
			}
			if (TextUtils.isEmpty(letvUrl)) {
			    letvUrl = "error://type=togic&Url=null";
			} else {
			  String stream_name = RegexUtil.find(letvUrl, "stream_id=(.*?)&");
			  long time = NetworkTime.getServerTime();
              String timeStr = Long.toString(time);
			  String urlStr = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&sign=live_web&format=1&expect=2&termid=1&pay=0&uid=-&hwtype=un&platid=10&splatid=1001&playid=1&p1=1&p2=10&p3=-&tm=%s&key=%s", stream_name, timeStr, MD5Util.getMD5String(String.format("%s,%s,%s", stream_name, timeStr, "YOUR_LETV_SIGN_KEY")));
			  String httpLetvUrl = HttpUtil.get(urlStr, null, true);
			  if (TextUtils.isEmpty(httpLetvUrl) || !httpLetvUrl.contains("location")) {
			    httpLetvUrl = HttpUtil.get(urlStr, null, true);
			  }
			  if (TextUtils.isEmpty(httpLetvUrl) || !httpLetvUrl.contains("location")) {
			    letvUrl = "error://type=togic&HttpJSON=null";
			  } else {
			      httpLetvUrl = httpLetvUrl.replace("\\", "");
			      httpLetvUrl = httpLetvUrl.replace(" ", "");
			      httpLetvUrl = httpLetvUrl.replace(":443", "");
			      httpLetvUrl = httpLetvUrl.replace(":8080", "");
			    String m3u8Url = RegexUtil.find(httpLetvUrl, "\"location\":\"(.*?)\"");
				String oldIpGslb = RegexUtil.find(letvUrl, "http://(.*?)/");
				String newIpGslb = RegexUtil.find(m3u8Url, "http://(.*?)/");
				if ((!TextUtils.isEmpty(oldIpGslb)) && (!TextUtils.isEmpty(newIpGslb))) {
				  letvUrl = letvUrl.replace(oldIpGslb, newIpGslb);
				}
			  }
			}
			playUrl = letvUrl;
			return;
        } else if (url.startsWith("http://live.togic.com/live/letv_ipad10/")) {
        	String streamId = null;
            int start = url.indexOf("/letv_ipad10/");
            if (start > 0 && start < url.length()) {
                streamId = url.substring(start+13);
                int index = streamId.lastIndexOf('/');
                if (index > 0) {
                    streamId = streamId.substring(0, index);
                }
            } else {
                playUrl = "error://type=togic&streamId=null";
                return;
            }
            long time = NetworkTime.getServerTime();
            String urlStr = String.format("http://live.gslb.letv.com/gslb?appid=3000&cde=969&expect=3&ext=m3u8&format=1&hwtype=un&key=%s&lsbv=2bS&lsst=0&lstm=1YiwVn&m3v=1&mslice=5&ostype=andriod&p1=0&p2=00&p3=001&pay=0&platid=10&playid=1&sign=live_photerne&splatid=1003&stream_id=%s&tag=live&termid=2&tm=%d&tss=tvts", MD5Util.getMD5String(String.format("%s,%d,%s", streamId, time, "YOUR_LETV_SIGN_KEY")), streamId, time);
            fetchPlayList(urlStr);
            return;
        } else if (url.startsWith("http://live.togic.com/live/letv_ipad12/")) {
        	String streamId = null;
            int start = url.indexOf("/letv_ipad12/");
            if (start > 0 && start < url.length()) {
                streamId = url.substring(start+13);
                int index = streamId.lastIndexOf('/');
                if (index > 0) {
                    streamId = streamId.substring(0, index);
                }
            } else {
                playUrl = "error://type=togic&streamId=null";
                return;
            }
            long time = NetworkTime.getServerTime();
            String key = MD5Util.getMD5String(String.format("%s,%d,%s", streamId, time, "YOUR_LETV_SIGN_KEY"));
    		String urlStr = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&sign=live_web&format=1&expect=2&termid=1&pay=0&uid=-&hwtype=un&platid=10&splatid=1001&playid=1&p1=1&p2=10&p3=-&tm=%d&key=%s", streamId, time, key);
    		fetchPlayList(urlStr);
            return;
        } else if (url.startsWith("http://live.togic.com/live/dopool/")) {
            String streamId = null;
            if (TextUtils.isEmpty(url)) {
                playUrl = "error://type=togic&url=null";
                return;
            }
            streamId = url.substring(url.lastIndexOf('/')+1);
            if (TextUtils.isEmpty(streamId)) {
                playUrl = "error://type=togic&streamId=null";
                return;
            }
            String cacheUrl = String.format("http://live.togic.com/proxy/cache/get?key=%s&access_token=%s", streamId, MD5Util.getMD5String(String.valueOf(System.currentTimeMillis())));
			String dopoolUrl = HttpUtil.get(cacheUrl, null, false);
			if (TextUtils.isEmpty(dopoolUrl) || !dopoolUrl.startsWith("http://")) {
                dopoolUrl = HttpUtil.get(cacheUrl, null, false);
            }
			if (TextUtils.isEmpty(dopoolUrl) || !dopoolUrl.startsWith("http://")) {
                playUrl = "error://type=togic&proxy=null";
                return;
            }
            playUrl = dopoolUrl.trim();
            return;
        } else if (url.startsWith("http://live.togic.com/live/hetv/")) {
            String streamId = null;
            int start = url.indexOf("/hetv/");
            if (start > 0 && start < url.length()) {
                streamId = url.substring(start + "/hetv/".length());
                int index = streamId.lastIndexOf('/');
                if (index > 0) {
                    streamId = streamId.substring(0, index);
                }
            } else {
                playUrl = "error://type=togic&streamId=null";
                return;
            }
            String hetvUrl = null;
            String nodeId = hetvNodeId(streamId);
            if (TextUtils.isEmpty(nodeId)) {
                playUrl = "error://type=togic&nodeId=null";
                return;
            }
            url = String.format("http://c22.cmvideo.cn/clt30//publish/clt/resource/mobilevideo34/player/playerData.jsp?contentId=null&nodeId=%s&objType=live&nt=4&live=true&isSupContSet=1&sdkVersion=04.00.06.06&playerType=4&res=HDPI&clientId=YOUR_CLIENT_ID",
            						nodeId);
            String httpStr = HttpUtil.get(url, null, true);
            hetvUrl = RegexUtil.find(httpStr, "\"playUrl\":\"(.*?)\",");
            if (TextUtils.isEmpty(hetvUrl) || !hetvUrl.startsWith("http://")) {
                httpStr = HttpUtil.get(url, null, true);
                hetvUrl = RegexUtil.find(httpStr, "\"playUrl\":\"(.*?)\",");
            }
            if (TextUtils.isEmpty(hetvUrl) || !hetvUrl.startsWith("http://")) {
                playUrl = "error://type=togic&playUrl=null";
            } else {
                playUrl = hetvUrl.replace("amp;", "");
            }
            return;
        } else if (url.startsWith("http://live.togic.com/live/huya/")) {
            String streamId = null;
            int start = url.indexOf("/huya/");
            if (start > 0 && start < url.length()) {
                streamId = url.substring(start + "/huya/".length());
                int index = streamId.lastIndexOf('/');
                if (index > 0) {
                    streamId = streamId.substring(0, index);
                }
            } else {
                playUrl = "error://type=togic&streamId=null";
                return;
            }
            playUrl = String.format("http://hls.yy.com/live/%s.m3u8?id=YOUR_APP_ID&uid=YOUR_UID&user=YOUR_USER&uuid=YOUR_UUID", streamId);
            return;
        } else if (url.startsWith("http://live.togic.com/live/jxntv/")) {
            String streamId = null;
            int start = url.indexOf("/jxntv/");
            if (start > 0 && start < url.length()) {
                streamId = url.substring(start + "/jxntv/".length());
                int index = streamId.lastIndexOf('/');
                if (index > 0) {
                    streamId = streamId.substring(0, index);
                }
            } else {
                playUrl = "error://type=togic&streamId=null";
                return;
            }
            String jxUrl = null;
            String newsId = jxntvNewsId(streamId);
            if (TextUtils.isEmpty(newsId)) {
                playUrl = "error://type=togic&newsId=null";
                return;
            }
            url = String.format("http://203.0.113.12:8380/newsport_jxjs/port.do?c=2007&version=1.2.0&platform=android&soft_type=1&channel=&serial_id=&newsId=%s&encryptCode=",
            						newsId);
            String httpStr = HttpUtil.get(url, null, true);
            jxUrl = RegexUtil.find(httpStr, "<video_url>(.*?)</video_url>");
            if (TextUtils.isEmpty(jxUrl) || !jxUrl.startsWith("http://")) {
                httpStr = HttpUtil.get(url, null, true);
                jxUrl = RegexUtil.find(httpStr, "<video_url>(.*?)</video_url>");
            }
            if (TextUtils.isEmpty(jxUrl) || !jxUrl.startsWith("http://")) {
                playUrl = "error://type=togic&playUrl=null";
            } else {
                playUrl = jxUrl;
            }
            return;
        } else if (url.startsWith("http://live.togic.com/live/wuxi/")) {
            String streamId = null;
            int start = url.indexOf("/wuxi/");
            if (start > 0 && start < url.length()) {
                streamId = url.substring(start + "/wuxi/".length());
                int index = streamId.lastIndexOf('/');
                if (index > 0) {
                    streamId = streamId.substring(0, index);
                }
            } else {
                playUrl = "error://type=togic&streamId=null";
                return;
            }
            String wuxiUrl = null;
            String channelId = wuxiChannelId(streamId);
            if (TextUtils.isEmpty(channelId)) {
                playUrl = "error://type=togic&channelId=null";
                return;
            }
            url = String.format("http://fapi.wifiwx.com/mobile/api/wifiwx2.0/channel_detail.php?channel_id=%s&appkey=YOUR_WIFIWX_APPKEY&appid=21",
            						channelId);
            String httpStr = HttpUtil.get(url, null, true);
            wuxiUrl = RegexUtil.find(httpStr, "\"live_m3u8\":\"(.*?)\"");
            if (TextUtils.isEmpty(wuxiUrl)) {
                httpStr = HttpUtil.get(url, null, true);
                wuxiUrl = RegexUtil.find(httpStr, "\"live_m3u8\":\"(.*?)\"");
            }
            if (TextUtils.isEmpty(wuxiUrl)) {
                playUrl = "error://type=togic&playUrl=null";
            } else {
                playUrl = wuxiUrl.replace("\\/", "/");
            }
            return;
        } else if (url.startsWith("http://live.togic.com/live/ynbit/")) {
            String streamId = null;
            int start = url.indexOf("/ynbit/");
            if (start > 0 && start < url.length()) {
                streamId = url.substring(start + "/ynbit/".length());
                int index = streamId.lastIndexOf('/');
                if (index > 0) {
                    streamId = streamId.substring(0, index);
                }
            } else {
                playUrl = "error://type=togic&streamId=null";
                return;
            }
            String ynbitStream = null;
            String ynbitSign = null;
            if (streamId.equals("MLYN")) {
                ynbitStream = "live";
                ynbitSign = "livestream";
            } else if (streamId.equals("JPHC")) {
                ynbitStream = "live2";
                ynbitSign = "livestream";
            } else if (streamId.equals("CCTV-1")) {
                ynbitStream = "live03";
                ynbitSign = "live03";
            } else if (streamId.equals("CCTV-2")) {
                ynbitStream = "live04";
                ynbitSign = "live04";
            } else if (streamId.equals("CCTV-3")) {
                ynbitStream = "live05";
                ynbitSign = "live05";
            } else if (streamId.equals("CCTV-4")) {
                ynbitStream = "live06";
                ynbitSign = "live06";
            } else if (streamId.equals("CCTV-5")) {
                ynbitStream = "live07";
                ynbitSign = "live07";
            } else if (streamId.equals("CCTV-6")) {
                ynbitStream = "live08";
                ynbitSign = "live08";
            } else if (streamId.equals("CCTV-7")) {
                ynbitStream = "live09";
                ynbitSign = "live09";
            } else if (streamId.equals("CCTV-8")) {
                ynbitStream = "live10";
                ynbitSign = "live10";
            } else if (streamId.equals("CCTV-9")) {
                ynbitStream = "live11";
                ynbitSign = "live11";
            } else if (streamId.equals("CCTV-10")) {
                ynbitStream = "live12";
                ynbitSign = "live12";
            } else if (streamId.equals("CCTV-11")) {
                ynbitStream = "live13";
                ynbitSign = "live13";
            } else if (streamId.equals("CCTV-12")) {
                ynbitStream = "live14";
                ynbitSign = "live14";
            } else if (streamId.equals("CCTV-13")) {
                ynbitStream = "live15";
                ynbitSign = "live15";
            } else if (streamId.equals("CCTV-14")) {
                ynbitStream = "live16";
                ynbitSign = "live16";
            } else if (streamId.equals("CCTV-15")) {
                ynbitStream = "live17";
                ynbitSign = "live17";
            } else if (streamId.equals("HuNWS")) {
                ynbitStream = "live18";
                ynbitSign = "live18";
            } else if (streamId.equals("BJWS")) {
                ynbitStream = "live19";
                ynbitSign = "live19";
            } else if (streamId.equals("JLWS")) {
                ynbitStream = "live20";
                ynbitSign = "live20";
            } else if (streamId.equals("SCWS")) {
                ynbitStream = "live21";
                ynbitSign = "live21";
            } else if (streamId.equals("TJWS")) {
                ynbitStream = "live22";
                ynbitSign = "live22";
            } else if (streamId.equals("AHWS")) {
                ynbitStream = "live23";
                ynbitSign = "live23";
            } else if (streamId.equals("JSWS")) {
                ynbitStream = "live27";
                ynbitSign = "live27";
            } else if (streamId.equals("HeNWS")) {
                ynbitStream = "live29";
                ynbitSign = "live29";
            } else if (streamId.equals("ZJWS")) {
                ynbitStream = "live30";
                ynbitSign = "live30";
            } else if (streamId.equals("DFWS")) {
                ynbitStream = "live34";
                ynbitSign = "live34";
            } else if (streamId.equals("YNWS")) {
                ynbitStream = "live36";
                ynbitSign = "live36";
            } else if (streamId.equals("YNET")) {
                ynbitStream = "live37";
                ynbitSign = "live37";
            } else if (streamId.equals("YNST")) {
                ynbitStream = "live38";
                ynbitSign = "live38";
            } else if (streamId.equals("YNLT")) {
                ynbitStream = "live39";
                ynbitSign = "live39";
            } else if (streamId.equals("KMYT")) {
                ynbitStream = "live42";
                ynbitSign = "live42";
            } else if (streamId.equals("KMET")) {
                ynbitStream = "live43";
                ynbitSign = "live43";
            } else if (streamId.equals("KMST")) {
                ynbitStream = "live44";
                ynbitSign = "live44";
            } else if (streamId.equals("KMLT")) {
                ynbitStream = "live45";
                ynbitSign = "live45";
            }
            if (ynbitStream == null) {
                playUrl = "error://type=togic&streamId=null";
                return;
            }
            Map ynbitHeader = new HashMap();
            ynbitHeader.put("User-Agent", "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 7 Build/KVT49L) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Safari/537.36");
            ynbitHeader.put("Referer", "http://www.ynbit.cn/ynbitmobile.jspx?para=home");
            String ynbitVar = HttpUtil.get("http://www.ynbit.cn/examples/param.jsp", ynbitHeader, false);
            if (TextUtils.isEmpty(ynbitVar)) {
                ynbitVar = HttpUtil.get("http://www.ynbit.cn/examples/param.jsp", ynbitHeader, false);
            }
            ynbitVar = ynbitVar.split(" ")[1];
            String ynbitId = ynbitVar.substring(2, ynbitVar.length() - 2);
            playUrl = String.format("http://www.ynbit.cn:1935/%s/%s/playlist.m3u8?id=%s", ynbitStream, ynbitSign, ynbitId);
            return;
        } else if (url.startsWith("http://live.togic.com/live/jlntv/")) {
            String streamId = null;
            int start = url.indexOf("/jlntv/");
            if (start > 0 && start < url.length()) {
                streamId = url.substring(start + "/jlntv/".length());
                int index = streamId.lastIndexOf('/');
                if (index > 0) {
                    streamId = streamId.substring(0, index);
                }
            } else {
                playUrl = "error://type=togic&streamId=null";
                return;
            }
            String jlntvUrl = null;
            url = "http://v.jlntv.cn/m2o/player/drm.php?refererurl=http%3A%2F%2Fv%2Ejlntv%2Ecn%2Ffolder430%2Ffolder481%2F&cid=null&url=http%3A%2F%2Fnlive%2Ejlntv%2Ecn%2F" +streamId+ "%2Fsd%2Flive%2Em3u8";
            jlntvUrl = HttpUtil.get(url, null, true);
            if (TextUtils.isEmpty(jlntvUrl) || !jlntvUrl.startsWith("http://")) {
                jlntvUrl = HttpUtil.get(url, null, true);
                if (TextUtils.isEmpty(jlntvUrl) || !jlntvUrl.startsWith("http://")) {
                    jlntvUrl = "error://type=togic&htmlStr=null";
                    playUrl = jlntvUrl;
                    return;
                }
            }
            playUrl = jlntvUrl;
            return;
        } else if (url.startsWith("http://live.togic.com/live/pptv_ipad2/")) {
            String streamId = null;
            int start = url.indexOf("/pptv_ipad2/");
            if (start > 0 && start < url.length()) {
                streamId = url.substring(start + "/pptv_ipad2/".length());
                int index = streamId.lastIndexOf('/');
                if (index > 0) {
                    streamId = streamId.substring(0, index);
                }
            } else {
                playUrl = "error://type=togic&streamId=null";
                return;
            }
            boolean flag = false;
            String pptvId = streamId;
            if (streamId.length() >= 16) {
                flag = true;
                pptvId = "300168";
            }
            String pptvUrl = null;
            Map iPhone7Header = new HashMap(1);
            iPhone7Header.put("User-Agent", "Mozilla/5.0 (iPhone; CPU OS 7_1 like Mac OS X; en-us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B176 Safari/7534.48.3");
            String httpStr = HttpUtil.get("http://m.pptv.com/show/iaFrBP6cNfbsenAQ.html", iPhone7Header, true);
            String kk = RegexUtil.find(httpStr, "\"kk\":\"(.*?)\"");
            if (TextUtils.isEmpty(kk)) {
                iPhone7Header = new HashMap(1);
                iPhone7Header.put("User-Agent", "Mozilla/5.0 (iPhone; CPU OS 7_1 like Mac OS X; en-us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B176 Safari/7534.48.3");
                httpStr = HttpUtil.get("http://m.pptv.com/show/iaFrBP6cNfbsenAQ.html", iPhone7Header, true);
                kk = RegexUtil.find(httpStr, "\"kk\":\"(.*?)\"");
            }
            if (TextUtils.isEmpty(kk)) {
                pptvUrl = "error://type=togic&kk=null";
                playUrl = pptvUrl;
                return;
            }
            url = "http://web-play.pptv.com/web-m3u8-" +pptvId+ ".m3u8?type=mpptv&playback=0&kk=" +kk+ "&o=m.pptv.com";
            iPhone7Header = new HashMap(1);
            iPhone7Header.put("User-Agent", "Mozilla/5.0 (iPhone; CPU OS 7_1 like Mac OS X; en-us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B176 Safari/7534.48.3");
            httpStr = HttpUtil.get(url, iPhone7Header, true);
            if (TextUtils.isEmpty(httpStr) || !httpStr.contains("http://")) {
                httpStr = HttpUtil.get(url, iPhone7Header, true);
                if (TextUtils.isEmpty(httpStr) || !httpStr.contains("http://")) {
                    httpStr = null;
                }
            }
            String pptvStr = null;
            if (httpStr != null) {
                pptvStr = "http://" +RegexUtil.find(httpStr, "http://(.*?)\n");
            }
            if (TextUtils.isEmpty(pptvStr)) {
                pptvUrl = "error://type=togic&proxy=null";
                playUrl = pptvUrl;
                return;
            }
            if (flag) {
                pptvUrl = pptvStr.replace("d682c6b5487b471aa253d00b62f7db4b", streamId);
                playUrl = pptvUrl;
                return;
            }
            playUrl = pptvStr;
            return;
        }
		playUrl = url;
		return;
	}

    private void resolveLetvIpad3(String url) {
        int start = url.indexOf("/letv_ipad3/");
        if (start > 0 && start < url.length()) {
            String streamId = url.substring(start + 12);
            int index = streamId.lastIndexOf('/');
            if (index > 0) {
                streamId = streamId.substring(0, index);
            }
            String urlStr = String.format("http://g3com.cp21.ott.cibntv.net/r?format=2&stream_id=%s", streamId);
            String letvHtml = HttpUtil.get(urlStr, null, true);
            if (TextUtils.isEmpty(letvHtml)) {
                letvHtml = HttpUtil.get(urlStr, null, true);
            }
            String recommend = RegexUtil.find(letvHtml, "<recommend>(.*?),");
            fetchPlayList(String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&sign=live_tv&platid=10&splatid=1002&tm=10&format=1&expect=3%s",
                    streamId, TextUtils.isEmpty(recommend) ? "" : String.format("&must=%s", recommend)));
        } else {
            playUrl = "error://type=togic&streamId=null";
        }
    }

    private void resolveLetvIpad6(String url) {
        int start = url.indexOf("/letv_ipad6/");
        if (start > 0 && start < url.length()) {
            String streamId = url.substring(start + 12);
            int index = streamId.lastIndexOf('/');
            if (index > 0) {
                streamId = streamId.substring(0, index);
            }
            String cacheUrl = String.format("http://live.togic.com/proxy/cache/get?key=key_letv_ipad6&access_token=%s", MD5Util.getMD5String(String.valueOf(System.currentTimeMillis())));
            String key = HttpUtil.get(cacheUrl, null, true);
            if (TextUtils.isEmpty(key)) {
                key = HttpUtil.get(cacheUrl, null, true);
            }
            if (TextUtils.isEmpty(key)) {
                playUrl = "error://type=togic&key=null";
            } else {
                Map header = new HashMap(1);
                header.put("User-Agent", HttpUtil.USER_AGENT_APPLE_CORE_MEDIA);
                String letvUrl = HttpUtil.get(String.format("http://parse.moretv.com.cn/channel2/%s?%s", streamId, key), header, true);
                if (TextUtils.isEmpty(letvUrl) || !letvUrl.contains(streamId)) {
                    letvUrl = HttpUtil.get(String.format("http://parse.moretv.com.cn/channel3/%s?%s", streamId, key), header, true);
                }
                if (!TextUtils.isEmpty(letvUrl) && letvUrl.contains(streamId)) {
                    playUrl = rewriteLetvUrl(letvUrl);
                } else {
                    playUrl = "error://type=togic&M3U8Error";
                }
            }
        } else {
            playUrl = "error://type=togic&streamId=null";
        }
    }

    private void resolveLetvIpad4(String url) {
        int start = url.indexOf("/letv_ipad4/");
        if (start > 0 && start < url.length()) {
            String streamId = url.substring(start + 12);
            int index = streamId.lastIndexOf('/');
            if (index > 0) {
                streamId = streamId.substring(0, index);
            }
            String cacheUrl = String.format("http://live.togic.com/proxy/cache/get?key=letv_ipad4_%s&access_token=%s", streamId, MD5Util.getMD5String(String.valueOf(System.currentTimeMillis())));
            String letvUrl = HttpUtil.get(cacheUrl, null, true);
            if (TextUtils.isEmpty(letvUrl) || !letvUrl.contains(streamId)) {
                letvUrl = HttpUtil.get(cacheUrl, null, true);
            }
            if (!TextUtils.isEmpty(letvUrl) && letvUrl.contains(streamId)) {
                playUrl = rewriteLetvUrlHost(letvUrl);
            } else {
                playUrl = "error://type=togic&M3U8Error";
            }
        } else {
            playUrl = "error://type=togic&streamId=null";
        }
    }

    private void resolveLetvIpad(String url) {
        int start = url.indexOf("/letv_ipad/");
        if (start > 0 && start < url.length()) {
            String streamId = url.substring(start + 11);
            int index = streamId.lastIndexOf('/');
            if (index > 0) {
                streamId = streamId.substring(0, index);
            }
            fetchPlayList(String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&sign=live_tv&platid=10&splatid=1004&tm=10&format=1&expect=3", streamId));
        } else {
            playUrl = "error://type=togic&streamId=null";
        }
    }

    private void resolveLetvIpad10(String url) {
        int start = url.indexOf("/letv_ipad10/");
        if (start > 0 && start < url.length()) {
            String streamId = url.substring(start + 13);
            int index = streamId.lastIndexOf('/');
            if (index > 0) {
                streamId = streamId.substring(0, index);
            }
            long time = NetworkTime.getServerTime();
            fetchPlayList(String.format("http://live.gslb.letv.com/gslb?appid=3000&cde=969&expect=3&ext=m3u8&format=1&hwtype=un&key=%s&lsbv=2bS&lsst=0&lstm=1YiwVn&m3v=1&mslice=5&ostype=andriod&p1=0&p2=00&p3=001&pay=0&platid=10&playid=1&sign=live_photerne&splatid=1003&stream_id=%s&tag=live&termid=2&tm=%d&tss=tvts",
                    MD5Util.getMD5String(String.format("%s,%d,%s", streamId, time, "YOUR_LETV_SIGN_KEY")), streamId, time));
        } else {
            playUrl = "error://type=togic&streamId=null";
        }
    }

    private void resolveLetvIpad12(String url) {
        int start = url.indexOf("/letv_ipad12/");
        if (start > 0 && start < url.length()) {
            String streamId = url.substring(start + 13);
            int index = streamId.lastIndexOf('/');
            if (index > 0) {
                streamId = streamId.substring(0, index);
            }
            long time = NetworkTime.getServerTime();
            String key = MD5Util.getMD5String(String.format("%s,%d,%s", streamId, time, "YOUR_LETV_SIGN_KEY"));
            fetchPlayList(String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&sign=live_web&format=1&expect=2&termid=1&pay=0&uid=-&hwtype=un&platid=10&splatid=1001&playid=1&p1=1&p2=10&p3=-&tm=%d&key=%s",
                    streamId, time, key));
        } else {
            playUrl = "error://type=togic&streamId=null";
        }
    }

    private void resolveLetvIpad11(String url) {
        int start = url.indexOf("/letv_ipad11/");
        if (start > 0 && start < url.length()) {
            String streamId = url.substring(start + 13);
            int index = streamId.lastIndexOf('/');
            if (index > 0) {
                streamId = streamId.substring(0, index);
            }
            String cacheUrl = String.format("http://live.togic.com/proxy/cache/get?key=letv1011_%s&access_token=%s", streamId, MD5Util.getMD5String(String.valueOf(System.currentTimeMillis())));
            String letvUrl = HttpUtil.get(cacheUrl, null, false);
            if (TextUtils.isEmpty(letvUrl) || !letvUrl.startsWith("http://")) {
                letvUrl = HttpUtil.get(cacheUrl, null, false);
                if (TextUtils.isEmpty(letvUrl) || !letvUrl.startsWith("http://")) {
                    playUrl = "error://type=togic&proxy=null";
                    return;
                }
            }
            int headerIndex = letvUrl.indexOf("&header=");
            if (headerIndex > 0) {
                letvUrl = letvUrl.substring(0, headerIndex);
            }
            playUrl = rewriteLetvUrlPlay(letvUrl);
        } else {
            playUrl = "error://type=togic&streamId=null";
        }
    }

    private void resolveDopool(String url) {
        if (TextUtils.isEmpty(url)) {
            playUrl = "error://type=togic&url=null";
        } else {
            String streamId = url.substring(url.lastIndexOf('/') + 1);
            if (TextUtils.isEmpty(streamId)) {
                playUrl = "error://type=togic&streamId=null";
            } else {
                String cacheUrl = String.format("http://live.togic.com/proxy/cache/get?key=%s&access_token=%s", streamId, MD5Util.getMD5String(String.valueOf(System.currentTimeMillis())));
                String dopoolUrl = HttpUtil.get(cacheUrl, null, false);
                if (TextUtils.isEmpty(dopoolUrl) || !dopoolUrl.startsWith("http://")) {
                    dopoolUrl = HttpUtil.get(cacheUrl, null, false);
                    if (TextUtils.isEmpty(dopoolUrl) || !dopoolUrl.startsWith("http://")) {
                        playUrl = "error://type=togic&proxy=null";
                        return;
                    }
                }
                playUrl = dopoolUrl.trim();
            }
        }
    }

    private void resolveHetv(String url) {
        int start = url.indexOf("/hetv/");
        if (start > 0 && start < url.length()) {
            String streamId = url.substring(start + "/hetv/".length());
            int index = streamId.lastIndexOf('/');
            if (index > 0) {
                streamId = streamId.substring(0, index);
            }
            String nodeId = hetvNodeId(streamId);
            if (TextUtils.isEmpty(nodeId)) {
                playUrl = "error://type=togic&nodeId=null";
            } else {
                String playerDataUrl = String.format("http://c22.cmvideo.cn/clt30//publish/clt/resource/mobilevideo34/player/playerData.jsp?contentId=null&nodeId=%s&objType=live&nt=4&live=true&isSupContSet=1&sdkVersion=04.00.06.06&playerType=4&res=HDPI&clientId=YOUR_CLIENT_ID",
                        nodeId);
                String hetvUrl = RegexUtil.find(HttpUtil.get(playerDataUrl, null, true), "\"playUrl\":\"(.*?)\",");
                if (TextUtils.isEmpty(hetvUrl) || !hetvUrl.startsWith("http://")) {
                    hetvUrl = RegexUtil.find(HttpUtil.get(playerDataUrl, null, true), "\"playUrl\":\"(.*?)\",");
                    if (TextUtils.isEmpty(hetvUrl) || !hetvUrl.startsWith("http://")) {
                        playUrl = "error://type=togic&playUrl=null";
                        return;
                    }
                }
                playUrl = hetvUrl.replace("amp;", "");
            }
        } else {
            playUrl = "error://type=togic&streamId=null";
        }
    }

    private void resolveHuya(String url) {
        int start = url.indexOf("/huya/");
        if (start > 0 && start < url.length()) {
            String streamId = url.substring(start + "/huya/".length());
            int index = streamId.lastIndexOf('/');
            if (index > 0) {
                streamId = streamId.substring(0, index);
            }
            playUrl = String.format("http://hls.yy.com/live/%s.m3u8?id=YOUR_APP_ID&uid=YOUR_UID&user=YOUR_USER&uuid=YOUR_UUID", streamId);
        } else {
            playUrl = "error://type=togic&streamId=null";
        }
    }

    private void resolveJxntv(String url) {
        int start = url.indexOf("/jxntv/");
        if (start > 0 && start < url.length()) {
            String streamId = url.substring(start + "/jxntv/".length());
            int index = streamId.lastIndexOf('/');
            if (index > 0) {
                streamId = streamId.substring(0, index);
            }
            String newsId = jxntvNewsId(streamId);
            if (TextUtils.isEmpty(newsId)) {
                playUrl = "error://type=togic&newsId=null";
            } else {
                String portUrl = String.format("http://203.0.113.12:8380/newsport_jxjs/port.do?c=2007&version=1.2.0&platform=android&soft_type=1&channel=&serial_id=&newsId=%s&encryptCode=",
                        newsId);
                String jxUrl = RegexUtil.find(HttpUtil.get(portUrl, null, true), "<video_url>(.*?)</video_url>");
                if (TextUtils.isEmpty(jxUrl) || !jxUrl.startsWith("http://")) {
                    jxUrl = RegexUtil.find(HttpUtil.get(portUrl, null, true), "<video_url>(.*?)</video_url>");
                    if (TextUtils.isEmpty(jxUrl) || !jxUrl.startsWith("http://")) {
                        playUrl = "error://type=togic&playUrl=null";
                        return;
                    }
                }
                playUrl = jxUrl;
            }
        } else {
            playUrl = "error://type=togic&streamId=null";
        }
    }

    private void resolveWuxi(String url) {
        int start = url.indexOf("/wuxi/");
        if (start > 0 && start < url.length()) {
            String streamId = url.substring(start + "/wuxi/".length());
            int index = streamId.lastIndexOf('/');
            if (index > 0) {
                streamId = streamId.substring(0, index);
            }
            String channelId = wuxiChannelId(streamId);
            if (TextUtils.isEmpty(channelId)) {
                playUrl = "error://type=togic&channelId=null";
            } else {
                String channelDetailUrl = String.format("http://fapi.wifiwx.com/mobile/api/wifiwx2.0/channel_detail.php?channel_id=%s&appkey=YOUR_WIFIWX_APPKEY&appid=21",
                        channelId);
                String wuxiUrl = RegexUtil.find(HttpUtil.get(channelDetailUrl, null, true), "\"live_m3u8\":\"(.*?)\"");
                if (TextUtils.isEmpty(wuxiUrl)) {
                    wuxiUrl = RegexUtil.find(HttpUtil.get(channelDetailUrl, null, true), "\"live_m3u8\":\"(.*?)\"");
                    if (TextUtils.isEmpty(wuxiUrl)) {
                        playUrl = "error://type=togic&playUrl=null";
                        return;
                    }
                }
                playUrl = wuxiUrl.replace("\\/", "/");
            }
        } else {
            playUrl = "error://type=togic&streamId=null";
        }
    }

    private void resolveYnbit(String url) {
        int start = url.indexOf("/ynbit/");
        if (start > 0 && start < url.length()) {
            String streamId = url.substring(start + "/ynbit/".length());
            int index = streamId.lastIndexOf('/');
            if (index > 0) {
                streamId = streamId.substring(0, index);
            }
            String[] names = ynbitStreamNames(streamId);
            if (names[0] == null) {
                playUrl = "error://type=togic&streamId=null";
                return;
            }
            Map ynbitHeader = new HashMap();
            ynbitHeader.put("User-Agent", "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 7 Build/KVT49L) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Safari/537.36");
            ynbitHeader.put("Referer", "http://www.ynbit.cn/ynbitmobile.jspx?para=home");
            String ynbitVar = HttpUtil.get("http://www.ynbit.cn/examples/param.jsp", ynbitHeader, false);
            if (TextUtils.isEmpty(ynbitVar)) {
                ynbitVar = HttpUtil.get("http://www.ynbit.cn/examples/param.jsp", ynbitHeader, false);
            }
            ynbitVar = ynbitVar.split(" ")[1];
            String ynbitId = ynbitVar.substring(2, ynbitVar.length() - 2);
            playUrl = String.format("http://www.ynbit.cn:1935/%s/%s/playlist.m3u8?id=%s", names[0], names[1], ynbitId);
        } else {
            playUrl = "error://type=togic&streamId=null";
        }
    }

    // Returns the application and stream names of a ynbit channel.
    private static String[] ynbitStreamNames(String streamId) {
        String[] names = new String[2];
        if (streamId.equals("MLYN")) {
            names[0] = "live";
            names[1] = "livestream";
        } else if (streamId.equals("JPHC")) {
            names[0] = "live2";
            names[1] = "livestream";
        } else if (streamId.equals("CCTV-1")) {
            names[0] = "live03";
            names[1] = "live03";
        } else if (streamId.equals("CCTV-2")) {
            names[0] = "live04";
            names[1] = "live04";
        } else if (streamId.equals("CCTV-3")) {
            names[0] = "live05";
            names[1] = "live05";
        } else if (streamId.equals("CCTV-4")) {
            names[0] = "live06";
            names[1] = "live06";
        } else if (streamId.equals("CCTV-5")) {
            names[0] = "live07";
            names[1] = "live07";
        } else if (streamId.equals("CCTV-6")) {
            names[0] = "live08";
            names[1] = "live08";
        } else if (streamId.equals("CCTV-7")) {
            names[0] = "live09";
            names[1] = "live09";
        } else if (streamId.equals("CCTV-8")) {
            names[0] = "live10";
            names[1] = "live10";
        } else if (streamId.equals("CCTV-9")) {
            names[0] = "live11";
            names[1] = "live11";
        } else if (streamId.equals("CCTV-10")) {
            names[0] = "live12";
            names[1] = "live12";
        } else if (streamId.equals("CCTV-11")) {
            names[0] = "live13";
            names[1] = "live13";
        } else if (streamId.equals("CCTV-12")) {
            names[0] = "live14";
            names[1] = "live14";
        } else if (streamId.equals("CCTV-13")) {
            names[0] = "live15";
            names[1] = "live15";
        } else if (streamId.equals("CCTV-14")) {
            names[0] = "live16";
            names[1] = "live16";
        } else if (streamId.equals("CCTV-15")) {
            names[0] = "live17";
            names[1] = "live17";
        } else if (streamId.equals("HuNWS")) {
            names[0] = "live18";
            names[1] = "live18";
        } else if (streamId.equals("BJWS")) {
            names[0] = "live19";
            names[1] = "live19";
        } else if (streamId.equals("JLWS")) {
            names[0] = "live20";
            names[1] = "live20";
        } else if (streamId.equals("SCWS")) {
            names[0] = "live21";
            names[1] = "live21";
        } else if (streamId.equals("TJWS")) {
            names[0] = "live22";
            names[1] = "live22";
        } else if (streamId.equals("AHWS")) {
            names[0] = "live23";
            names[1] = "live23";
        } else if (streamId.equals("JSWS")) {
            names[0] = "live27";
            names[1] = "live27";
        } else if (streamId.equals("HeNWS")) {
            names[0] = "live29";
            names[1] = "live29";
        } else if (streamId.equals("ZJWS")) {
            names[0] = "live30";
            names[1] = "live30";
        } else if (streamId.equals("DFWS")) {
            names[0] = "live34";
            names[1] = "live34";
        } else if (streamId.equals("YNWS")) {
            names[0] = "live36";
            names[1] = "live36";
        } else if (streamId.equals("YNET")) {
            names[0] = "live37";
            names[1] = "live37";
        } else if (streamId.equals("YNST")) {
            names[0] = "live38";
            names[1] = "live38";
        } else if (streamId.equals("YNLT")) {
            names[0] = "live39";
            names[1] = "live39";
        } else if (streamId.equals("KMYT")) {
            names[0] = "live42";
            names[1] = "live42";
        } else if (streamId.equals("KMET")) {
            names[0] = "live43";
            names[1] = "live43";
        } else if (streamId.equals("KMST")) {
            names[0] = "live44";
            names[1] = "live44";
        } else if (streamId.equals("KMLT")) {
            names[0] = "live45";
            names[1] = "live45";
        }
        return names;
    }

    private void resolveJlntv(String url) {
        int start = url.indexOf("/jlntv/");
        if (start > 0 && start < url.length()) {
            String streamId = url.substring(start + "/jlntv/".length());
            int index = streamId.lastIndexOf('/');
            if (index > 0) {
                streamId = streamId.substring(0, index);
            }
            String drmUrl = "http://v.jlntv.cn/m2o/player/drm.php?refererurl=http%3A%2F%2Fv%2Ejlntv%2Ecn%2Ffolder430%2Ffolder481%2F&cid=null&url=http%3A%2F%2Fnlive%2Ejlntv%2Ecn%2F" + streamId + "%2Fsd%2Flive%2Em3u8";
            String jlntvUrl = HttpUtil.get(drmUrl, null, true);
            if (TextUtils.isEmpty(jlntvUrl) || !jlntvUrl.startsWith("http://")) {
                jlntvUrl = HttpUtil.get(drmUrl, null, true);
                if (TextUtils.isEmpty(jlntvUrl) || !jlntvUrl.startsWith("http://")) {
                    playUrl = "error://type=togic&htmlStr=null";
                    return;
                }
            }
            playUrl = jlntvUrl;
        } else {
            playUrl = "error://type=togic&streamId=null";
        }
    }

    private void resolvePptv(String url) {
        int start = url.indexOf("/pptv_ipad2/");
        if (start > 0 && start < url.length()) {
            String streamId = url.substring(start + "/pptv_ipad2/".length());
            int index = streamId.lastIndexOf('/');
            if (index > 0) {
                streamId = streamId.substring(0, index);
            }
            boolean flag = streamId.length() >= 16;
            String pptvId = flag ? "300168" : streamId;
            Map iPhone7Header = new HashMap(1);
            iPhone7Header.put("User-Agent", "Mozilla/5.0 (iPhone; CPU OS 7_1 like Mac OS X; en-us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B176 Safari/7534.48.3");
            String kk = RegexUtil.find(HttpUtil.get("http://m.pptv.com/show/iaFrBP6cNfbsenAQ.html", iPhone7Header, true), "\"kk\":\"(.*?)\"");
            if (TextUtils.isEmpty(kk)) {
                kk = RegexUtil.find(HttpUtil.get("http://m.pptv.com/show/iaFrBP6cNfbsenAQ.html", iPhone7Header, true), "\"kk\":\"(.*?)\"");
                if (TextUtils.isEmpty(kk)) {
                    playUrl = "error://type=togic&kk=null";
                    return;
                }
            }
            String pptvStr = fetchPptvPlayUrl("http://web-play.pptv.com/web-m3u8-" + pptvId + ".m3u8?type=mpptv&playback=0&kk=" + kk + "&o=m.pptv.com");
            if (TextUtils.isEmpty(pptvStr)) {
                playUrl = "error://type=togic&proxy=null";
            } else if (flag) {
                playUrl = pptvStr.replace("d682c6b5487b471aa253d00b62f7db4b", streamId);
            } else {
                playUrl = pptvStr;
            }
        } else {
            playUrl = "error://type=togic&streamId=null";
        }
    }

    // Reads the first stream url from a pptv m3u8 playlist, or null.
    private static String fetchPptvPlayUrl(String url) {
        Map iPhone7Header = new HashMap(1);
        iPhone7Header.put("User-Agent", "Mozilla/5.0 (iPhone; CPU OS 7_1 like Mac OS X; en-us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B176 Safari/7534.48.3");
        String httpStr = HttpUtil.get(url, iPhone7Header, true);
        if (TextUtils.isEmpty(httpStr) || !httpStr.contains("http://")) {
            httpStr = HttpUtil.get(url, iPhone7Header, true);
            if (TextUtils.isEmpty(httpStr) || !httpStr.contains("http://")) {
                return null;
            }
        }
        return RegexUtil.find(httpStr, "(http://.*?)\n");
    }
	
	private static String jxntvNewsId(String streamId) {
        String newsId = null;
        if (streamId.equals("jxws")) {
            newsId = "12530";
        } else if (streamId.equals("dspd")) {
            newsId = "12529";
        } else if (streamId.equals("jjshpd")) {
            newsId = "12528";
        } else if (streamId.equals("yspd")) {
            newsId = "12527";
        } else if (streamId.equals("ggpd")) {
            newsId = "5787";
        } else if (streamId.equals("sejtpd")) {
            newsId = "5786";
        } else if (streamId.equals("hsjdpd")) {
            newsId = "5784";
        } else if (streamId.equals("ydds")) {
            newsId = "28058";
        } else if (streamId.equals("fsgw")) {
            newsId = "576";
        }
        return newsId;
    }
	
	static String resolveGslbRedirect(String urlStr) {
		if (TextUtils.isEmpty(urlStr)) {
		   return "error://type=togic&Url=null";	
		}
		String streamId = RegexUtil.find(urlStr, "stream_id=(.*?)&");
		if (TextUtils.isEmpty(streamId)) {
			return "error://type=togic&stream_id=null";
		}
		
		Map header = new HashMap(2);
		header.put("User-Agent", "SuperNode Downloader/1.0.5");
		header.put("Connection", "close");
		String httpStr = HttpUtil.get(urlStr, header, true);
		if (TextUtils.isEmpty(httpStr)) {
			return "erorr://httpStr=null";
		}
		httpStr = httpStr.replace("\\", "");
		httpStr = httpStr.replace(" ", "");
		String m3u8Url = "";
		String m3u8Suffix = "/m3u8/" +streamId+ "/desc.m3u8";
		if ((httpStr != null) && (httpStr.contains("\"location\":\"http:")) && (httpStr.contains(m3u8Suffix))) {
		  m3u8Url = RegexUtil.find(httpStr, "\"location\":\"(.*?)\"");
		  m3u8Url = m3u8Url.replace(":443", "");
		  m3u8Url = m3u8Url.replace(":8080", "");
		  if (!TextUtils.isEmpty(m3u8Url)) {
		    return m3u8Url;
		  }
		}
		m3u8Url = "error://type=togic&M3U8UrlError";
		return m3u8Url;
	}
	
	private static String rewriteLetvUrl(String urlStr) {
		if (urlStr == null) {
	        urlStr = "error://type=togic&Url=null";
		} else {
			String stream_name = RegexUtil.find(urlStr, "stream_id=(.*?)&");
			String newStreamName = null;
			if (stream_name.equals("shenzhen")) {
				newStreamName = "shenzhenHD_1800";
			} else if (stream_name.equals("dongfangHD_1300") || stream_name.equals("dongfangHD_1800")) {
				newStreamName = "neimenggu";
			} else if (stream_name.equals("hunanHD_1300") || stream_name.equals("hunanHD_1800") || 
					stream_name.equals("zhejiangHD_1800") || stream_name.equals("zhejiangHD_1300")) {
				newStreamName = "guangxi";
			} else if (stream_name.contains("cctv5_")) {
				newStreamName = "shengdian_1300";
			} else if (stream_name.contains("HD")) {
				newStreamName = "guangdongHD_1800";
			} else {
				newStreamName = "qinghai";
			}
			String gslbRequestUrl = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&ext=m3u8&tag=live&sign=live_phone&platid=10&playid=1&termid=2&pay=0&tm=&splatid=1004&ostype=macos&hwtype=iphone&format=1&expect=3&key=&utp=667&m3v=1&mslice=3&utpid=YOUR_UTP_ID&appid=4000", newStreamName);
			String gslbUrl = resolveGslbRedirect(gslbRequestUrl);
			String oldIpGslb = RegexUtil.find(urlStr, "http://(.*?)/");
			String newIpGslb = RegexUtil.find(gslbUrl, "http://(.*?)/");
			if (!TextUtils.isEmpty(oldIpGslb) && !TextUtils.isEmpty(newIpGslb)) { 
				urlStr = urlStr.replace(oldIpGslb, newIpGslb);
				String oldPathGslb = RegexUtil.find(urlStr, "path=(.*?)&");
				String newPathGslb = RegexUtil.find(gslbUrl, "path=(.*?)&");
				if (!TextUtils.isEmpty(oldPathGslb) && !TextUtils.isEmpty(newPathGslb)) {
					urlStr = urlStr.replace(oldPathGslb, newPathGslb);
				}
			}
		}
		return urlStr;
	}
	
	private static String rewriteLetvUrlHost(String urlStr) {
		if (urlStr == null) {
	        urlStr = "error://type=togic&Url=null";
		} else {
			String stream_name = RegexUtil.find(urlStr, "stream_id=(.*?)&");
			String newStreamName = null;
			if (stream_name.equals("shenzhen")) {
				newStreamName = "shenzhenHD_1800";
			} else if (stream_name.equals("dongfangHD_1300") || stream_name.equals("dongfangHD_1800")) {
				newStreamName = "neimenggu";
			} else if (stream_name.equals("hunanHD_1300") || stream_name.equals("hunanHD_1800") || 
					stream_name.equals("zhejiangHD_1800") || stream_name.equals("zhejiangHD_1300")) {
				newStreamName = "guangxi";
			} else if (stream_name.contains("cctv5_")) {
				newStreamName = "shengdian_1300";
			} else if (stream_name.contains("HD")) {
				newStreamName = "lvyou";
			} else {
				newStreamName = "lvyou";
			}
			String gslbRequestUrl = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&sign=live_tv&platid=10&splatid=1004&tm=10&format=1&expect=3", newStreamName);
			String gslbUrl = resolveGslbRedirect(gslbRequestUrl);
			String oldIpGslb = RegexUtil.find(urlStr, "http://(.*?)/");
			String newIpGslb = RegexUtil.find(gslbUrl, "http://(.*?)/");
			if (!TextUtils.isEmpty(oldIpGslb) && !TextUtils.isEmpty(newIpGslb)) { 
				urlStr = urlStr.replace(oldIpGslb, newIpGslb);
				String oldPathGslb = RegexUtil.find(urlStr, "path=(.*?)&");
				String newPathGslb = RegexUtil.find(gslbUrl, "path=(.*?)&");
				if (!TextUtils.isEmpty(oldPathGslb) && !TextUtils.isEmpty(newPathGslb)) {
					urlStr = urlStr.replace(oldPathGslb, newPathGslb);
				}
			}
		}
		return urlStr;
	}
	
	private static String rewriteLetvUrlPlay(String urlStr) {
		if (TextUtils.isEmpty(urlStr)) {
			urlStr = "error://type=togic&Url=null";
		} else {
			String stream_name = RegexUtil.find(urlStr, "stream_id=(.*?)&");
			long time = NetworkTime.getServerTime();
            String timeStr = Long.toString(time);
			String gslbRequestUrl = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&sign=live_web&format=1&expect=2&termid=1&pay=0&uid=-&hwtype=un&platid=10&splatid=1001&playid=1&p1=1&p2=10&p3=-&tm=%s&key=%s", stream_name, timeStr, MD5Util.getMD5String(String.format("%s,%s,%s", stream_name, timeStr, "YOUR_LETV_SIGN_KEY")));
		    String gslbJson = HttpUtil.get(gslbRequestUrl, null, true);
			if (TextUtils.isEmpty(gslbJson) || !gslbJson.contains("location")) {
			    gslbJson = HttpUtil.get(gslbRequestUrl, null, true);
			}
			if (TextUtils.isEmpty(gslbJson) || !gslbJson.contains("location")) {
				urlStr = "error://type=togic&HttpJSON=null";
			} else {
				gslbJson = gslbJson.replace("\\", "");
			    gslbJson = gslbJson.replace(" ", "");
			    gslbJson = gslbJson.replace(":443", "");
			    gslbJson = gslbJson.replace(":8080", "");
			    String m3u8Url = RegexUtil.find(gslbJson, "\"location\":\"(.*?)\"");
				String oldIpGslb = RegexUtil.find(urlStr, "http://(.*?)/");
				String newIpGslb = RegexUtil.find(m3u8Url, "http://(.*?)/");
				if ((!TextUtils.isEmpty(oldIpGslb)) && (!TextUtils.isEmpty(newIpGslb))) {
				  urlStr = urlStr.replace(oldIpGslb, newIpGslb);
				}
			}
		}
		return urlStr;
	}
	
	final void fetchPlayList(String urlStr) {
		List<String> lists = M3u8UrlResolver.resolveLocations(urlStr);
		int httpTimeout = BaseSetting.getConfigInt("config_p2pparse_httptimeout", 0);
		if (lists != null && lists.size() > 0) {
			if ((lists.size() == 1) || httpTimeout <= 0) {
				playUrl = lists.get(0);
				return;
			}
			Map header = new HashMap(2);
            header.put("User-Agent", "SuperNode Downloader/1.0.19");
            header.put("Connection", "close");
            
            synchronized(this)  {
                timer = new Timer();
                timer.schedule(new TogicTimeoutTask(this), httpTimeout+500);
            }
            
			for (String url : lists) {
				if (!TextUtils.isEmpty(url)) {
					new Thread(new TogicM3u8Task(this, url, header, httpTimeout)).start();
				}
			}
			return;
		}
		playUrl = "error://type=togic&proxy=null";
	}
	
	private static String hetvNodeId(String streamId) {
	    String nodeId = null;
	    if (streamId.equals("cctv1HD")) {
	        nodeId = "10531388";
	      } else if (streamId.equals("cctv1")) {
	        nodeId = "10451872";
	      } else if (streamId.equals("cctv2")) {
	        nodeId = "10242984";
	      } else if (streamId.equals("cctv3")) {
	        nodeId = "10242981";
	      } else if (streamId.equals("cctv4")) {
	        nodeId = "10242982";
	      } else if (streamId.equals("cctv6")) {
	        nodeId = "10242974";
	      } else if (streamId.equals("cctv7")) {
	        nodeId = "10302058";
	      } else if (streamId.equals("cctv11")) {
	        nodeId = "10302056";
	      } else if (streamId.equals("cctv12")) {
	        nodeId = "10302057";
	      } else if (streamId.equals("cctv13")) {
	        nodeId = "10242734";
	      } else if (streamId.equals("cctvse")) {
	        nodeId = "10302060";
	      } else if (streamId.equals("cctvyy")) {
	        nodeId = "10302061";
	      } else if (streamId.equals("cctv4m")) {
	        nodeId = "10496012";
	      } else if (streamId.equals("cctv4o")) {
	        nodeId = "10496011";
	      } else if (streamId.equals("cctv9doc")) {
	        nodeId = "10496013";
	      } else if (streamId.equals("cctvfy")) {
	        nodeId = "10496015";
	      } else if (streamId.equals("cctvey")) {
	        nodeId = "10496014";
	      } else if (streamId.equals("cctvalby")) {
	        nodeId = "10496017";
	      } else if (streamId.equals("cctvxbyy")) {
	        nodeId = "10496016";
	      } else if (streamId.equals("cctvnews")) {
	        nodeId = "10302059";
	      } else if (streamId.equals("zggjjy")) {
	        nodeId = "10353242";
	      } else if (streamId.equals("hnwsHD")) {
	        nodeId = "10392624";
	      } else if (streamId.equals("hnws")) {
	        nodeId = "10311687";
	      } else if (streamId.equals("dfwsHD")) {
	        nodeId = "10446848";
	      } else if (streamId.equals("dfws")) {
	        nodeId = "10242746";
	      } else if (streamId.equals("tjwsHD")) {
	        nodeId = "10446341";
	      } else if (streamId.equals("tjws")) {
	        nodeId = "10271937";
	      } else if (streamId.equals("hbws")) {
	        nodeId = "10271947";
	      } else if (streamId.equals("ahws")) {
	        nodeId = "10271938";
	      } else if (streamId.equals("sdws")) {
	        nodeId = "10271939";
	      } else if (streamId.equals("xgws")) {
	        nodeId = "10349766";
	      } else if (streamId.equals("dnws")) {
	        nodeId = "10271896";
	      } else if (streamId.equals("bjws")) {
	        nodeId = "10301639";
	      } else if (streamId.equals("lyws")) {
	        nodeId = "10301642";
	      } else if (streamId.equals("btws")) {
	        nodeId = "10349746";
	      } else if (streamId.equals("cqws")) {
	        nodeId = "10539335";
	      } else if (streamId.equals("hljws")) {
	        nodeId = "10301645";
	      } else if (streamId.equals("sxws")) {
	        nodeId = "10539320";
	      } else if (streamId.equals("henws")) {
	        nodeId = "10271946";
	      } else if (streamId.equals("gdws")) {
	        nodeId = "10536754";
	      } else if (streamId.equals("lnws")) {
	        nodeId = "10539319";
	      } else if (streamId.equals("jlws")) {
	        nodeId = "10539336";
	      } else if (streamId.equals("sanxws")) {
	        nodeId = "10302067";
	      } else if (streamId.equals("ynws")) {
	        nodeId = "10302062";
	      } else if (streamId.equals("gzws")) {
	        nodeId = "10271948";
	      } else if (streamId.equals("hebws")) {
	        nodeId = "10539317";
	      } else if (streamId.equals("xmws")) {
	        nodeId = "10349749";
	      } else if (streamId.equals("gxws")) {
	        nodeId = "10301641";
	      } else if (streamId.equals("qhws")) {
	        nodeId = "10302068";
	      } else if (streamId.equals("nxws")) {
	        nodeId = "10302064";
	      } else if (streamId.equals("nmgws")) {
	        nodeId = "10302063";
	      } else if (streamId.equals("gsws")) {
	        nodeId = "10302065";
	      } else if (streamId.equals("xjws")) {
	        nodeId = "10271942";
	      } else if (streamId.equals("xzws")) {
	        nodeId = "10545322";
	      } else if (streamId.equals("szws")) {
	        nodeId = "10546243";
	      } else if (streamId.equals("ybws")) {
	        nodeId = "10349754";
	      } else if (streamId.equals("kbws")) {
	        nodeId = "10349753";
	      } else if (streamId.equals("xyl")) {
	        nodeId = "10242744";
	      } else if (streamId.equals("xwzh")) {
	        nodeId = "10242748";
	      } else if (streamId.equals("dycj")) {
	        nodeId = "10242783";
	      } else if (streamId.equals("gplz")) {
	        nodeId = "10533142";
	      } else if (streamId.equals("fztd")) {
	        nodeId = "10361384";
	      } else if (streamId.equals("cnczwt")) {
	        nodeId = "10351693";
	      } else if (streamId.equals("btvys")) {
	        nodeId = "10349734";
	      } else if (streamId.equals("btvxw")) {
	        nodeId = "10349736";
	      } else if (streamId.equals("btvwy")) {
	        nodeId = "10349735";
	      } else if (streamId.equals("btvty")) {
	        nodeId = "10349733";
	      } else if (streamId.equals("btvsh")) {
	        nodeId = "10349737";
	      } else if (streamId.equals("btvqs")) {
	        nodeId = "10349740";
	      } else if (streamId.equals("btvkj")) {
	        nodeId = "10349738";
	      } else if (streamId.equals("btvcj")) {
	        nodeId = "10349739";
	      } else if (streamId.equals("xmyt")) {
	        nodeId = "10349747";
	      } else if (streamId.equals("xmet")) {
	        nodeId = "10349748";
	      } else if (streamId.equals("tjbhzy")) {
	        nodeId = "10349751";
	      } else if (streamId.equals("tjbhxwzh")) {
	        nodeId = "10349750";
	      } else if (streamId.equals("sdjy")) {
	        nodeId = "10349752";
	      } else if (streamId.equals("jzxw")) {
	        nodeId = "10349762";
	      } else if (streamId.equals("hskyxwzh")) {
	        nodeId = "10349742";
	      } else if (streamId.equals("hbls")) {
	        nodeId = "10349759";
	      } else if (streamId.equals("cdxw")) {
	        nodeId = "10349756";
	      } else if (streamId.equals("cdgg")) {
	        nodeId = "10349755";
	      } else if (streamId.equals("mypd")) {
	        nodeId = "10349763";
	      } else if (streamId.equals("zypd")) {
	        nodeId = "10349764";
	      } else if (streamId.equals("xmpd01")) {
	        nodeId = "10349760";
	      } else if (streamId.equals("xmpd02")) {
	        nodeId = "10351974";
	      } else if (streamId.equals("xmpd03")) {
	        nodeId = "10351975";
	      } else if (streamId.equals("xmpd04")) {
	        nodeId = "10351976";
	      } else if (streamId.equals("xmpd05")) {
	        nodeId = "10351977";
	      } else if (streamId.equals("xmpd06")) {
	        nodeId = "10349761";
	      } else if (streamId.equals("xmpd07")) {
	        nodeId = "10496020";
	      } else if (streamId.equals("xmpd08")) {
	        nodeId = "10496021";
	      } else if (streamId.equals("xmpd09")) {
	        nodeId = "10496022";
	      } else if (streamId.equals("xmpd10")) {
	        nodeId = "10496018";
	      } else if (streamId.equals("mlshljz")) {
	        nodeId = "10568676";
	      } else if (streamId.equals("mlgzxjmz")) {
	        nodeId = "10575981";
	      } else if (streamId.equals("mlgzcspb")) {
	        nodeId = "10568710";
	      } else if (streamId.equals("mlgzzygq")) {
	        nodeId = "10568514";
	      } else if (streamId.equals("mlhnlqw")) {
	        nodeId = "10575712";
	      } else if (streamId.equals("mlsxdyt")) {
	        nodeId = "10569289";
	      } else if (streamId.equals("mlsxhkpb")) {
	        nodeId = "10576070";
	      } else if (streamId.equals("mlgxgllj")) {
	        nodeId = "10580610";
	      } else if (streamId.equals("mlgxyzgxq")) {
	        nodeId = "10605461";
	      } else if (streamId.equals("mlgxglsh")) {
	        nodeId = "10580361";
	      } else if (streamId.equals("mlgxbmbmd")) {
	        nodeId = "10605459";
	      } else if (streamId.equals("mlahhcnh")) {
	        nodeId = "10579724";
	      } else if (streamId.equals("mlahxdpl")) {
	        nodeId = "10576106";
	      } else if (streamId.equals("mlscjzgch")) {
	        nodeId = "10582637";
	      } else if (streamId.equals("mlscjzgkqh")) {
	        nodeId = "10592044";
	      } else if (streamId.equals("mlscjzgxmh")) {
	        nodeId = "10592046";
	      } else if (streamId.equals("mlfjytgly")) {
	        nodeId = "10588246";
	      } else if (streamId.equals("mltjhh")) {
	        nodeId = "10588429";
	      } else if (streamId.equals("mlsxhcxf")) {
	        nodeId = "10590902";
	      } else if (streamId.equals("mljxnctwg")) {
	        nodeId = "10614854";
	      } else if (streamId.equals("mljxxyhl")) {
	        nodeId = "10614329";
	      } else if (streamId.equals("mljxsqs")) {
	        nodeId = "10614337";
	      } else if (streamId.equals("mljxlhs")) {
	        nodeId = "10614345";
	      } else if (streamId.equals("mljxjgshqpp")) {
	        nodeId = "10610465";
	      } else if (streamId.equals("mlnxsptcl")) {
	        nodeId = "10637098";
	      } else if (streamId.equals("mlnxsptbq")) {
	        nodeId = "10637189";
	      } else if (streamId.equals("mlgzzygz")) {
	        nodeId = "10568516";
	      }
	    return nodeId;
	}
	
    private static String wuxiChannelId(String streamId) {
        String channelId = null;
        if (streamId.equals("xwzhpd")) {
            channelId = "1";
        } else if (streamId.equals("dszxpd")) {
            channelId = "3";
        } else if (streamId.equals("jjpd")) {
            channelId = "5";
        } else if (streamId.equals("ylpd")) {
            channelId = "2";
        } else if (streamId.equals("shpd")) {
            channelId = "4";
        } else if (streamId.equals("ydds")) {
            channelId = "6";
        }
        return channelId;
    }
}
