package com.belnovio.p2pplayer;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belnovio.android.common.AppType;
import com.belnovio.android.plugin.IP2PPlayer;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.belnovio.relay.MediaProxyServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class P2PPlayerDelegate implements IP2PPlayer{
	private static final String downloadCdeSoUrl = "http://dla.cdn.videoapp.example/download/lib/201608300/9f6a1500647d731dd8e882b5b3e60a1d/libcde.zip";
	private static final String downloadHookSoUrl = "http://dla.cdn.videoapp.example/download/lib/201608120/43e6603d82d2312f94665ff6055f0120/libvst.so";
	private static final String downloadPPTVSoUrl = "http://dla.cdn.videoapp.example/download/lib/201608260/db9fc391613abde161eed2a83b9bf2ff/libppbox_jni-armandroid-r4-gcc44-mt-1.1.0.zip";
	/**
	 * Set only by init and cleared by destroy, so getInstance returns null outside that window.
	 */
	private static P2PPlayerDelegate mInstance = null;
	private ArrayList mPlayerList = null;
	/**
	 * True means no parse should be waited on; volatile because stopChannel sets it from another
	 * thread while startChannel is polling.
	 */
	private volatile boolean mStopParserFlag = true;
	public P2PPlayerDelegate(){
		// Order matters: every lookup takes the first parser that accepts a URL, so an earlier
		// entry wins when two accept the same one.
		mPlayerList = new ArrayList();
		mPlayerList.add(new CibnLunboProxy());
		mPlayerList.add(new RecommendSource());
		mPlayerList.add(new MoliProxyParser());
		mPlayerList.add(new LiveStreamParser());
		mPlayerList.add(new LiveUrlResolver2());
		mPlayerList.add(new LiveUrlResolver());
		mPlayerList.add(new DopoolProxy());
		mPlayerList.add(new IfengPlugin());
		mPlayerList.add(new ChannelSourceParser());
		mPlayerList.add(new PptvResolver());
		mPlayerList.add(new LetvStreamResolver());
		mPlayerList.add(new MgtvUrlResolver());
		mPlayerList.add(new ProxyCookieResolver());
		mPlayerList.add(new AhtvPlugin());
		mPlayerList.add(new Ma64Source());
		mPlayerList.add(new QiyiResolver());
		mPlayerList.add(new TogicLiveResolver());
		mPlayerList.add(new LntvSource());
		mPlayerList.add(new WasuParser());
		mPlayerList.add(new HebtvResolver());	
		mPlayerList.add(new GxtvResolver());
		mPlayerList.add(new HenanTvResolver());
		mPlayerList.add(new FormattedUrlProxy());
		mPlayerList.add(new CnameUrlResolver());
		mPlayerList.add(new FunshionM3u8Proxy());	
		mPlayerList.add(new MountainParser());
		mPlayerList.add(new LexiangUrlResolver());
		mPlayerList.add(new LovevSource());	
		mPlayerList.add(new TiantianParser());
		mPlayerList.add(new SohuLiveParser());
		mPlayerList.add(new SichuanTvResolver());	
		mPlayerList.add(new QqLiveResolver());
		mPlayerList.add(new UtvGoParser());
		mPlayerList.add(new DirectProxy());
		mPlayerList.add(new HdpProxyResolver());
	}

	public static P2PPlayerDelegate getInstance(){
		return mInstance;
	}

	/**
	 * Any Throwable from the app-type check counts as false.
	 */
	public static boolean isCIBN(){
		try {
			if (Utility.getAppType() == AppType.MoliTVCIBN) {
				return true;
			}
		} catch (Throwable e) {

		}
		return false;
	}

	/**
	 * Resets every parser and stops the proxy server before dropping the shared instance.
	 */
	public void destroy() {
		Utility.LogD("P2PPlayerDelegate", "destroy()");
		if (mPlayerList != null) {
			Iterator it = mPlayerList.iterator();
			while (it.hasNext()) {
				MediaBridge item = (MediaBridge)it.next();
				item.reset();
			}
		}
		MediaProxyServer.stop();
		mInstance = null;
	}

	public Map getHttpHeader(String url){
		if(mPlayerList != null){
			Iterator item = mPlayerList.iterator();
			while(item.hasNext()){
				MediaBridge mb = (MediaBridge)item.next();
				if(mb.isValidUrl(url)){	
					Utility.LogD("P2PPlayerDelegate", "getHttpHeader() url:" + url);
					return mb.getHttpHeader(url);
				}
			}
		}
		return null;
	}

	/**
	 * Selects by isLoadAD rather than isValidUrl, so it can pick a different parser than the other
	 * lookups.
	 */
	public String getLoadADJson(String url){
		if(mPlayerList != null){
			Iterator item = mPlayerList.iterator();
			while(item.hasNext()){
				MediaBridge mb = (MediaBridge)item.next();
				if(mb.isLoadAD(url)){				
					return mb.getLoadADJson(url);
				}
			}
		}	
		return null;
	}

	/**
	 * Builds a log entry from the matching parser's JSON info, adding the source URL and version;
	 * result is success only when parsedURL is non-empty. If that fails, for example when
	 * parsedURL is absent, the exception is swallowed and the search goes on to later parsers, so
	 * null can come back.
	 */
	public JSONObject getLog(String url){
		if(mPlayerList != null){
			Iterator it = mPlayerList.iterator();
			while (it.hasNext()) {
				MediaBridge item =  (MediaBridge)it.next();
				if (item.isValidUrl(url)) {
					Utility.LogD("P2PPlayerDelegate", "getLog() url:" + url);
					JSONObject jobject = item.getJsonInfo();
					if (jobject!=null) {
						try {
							jobject.put("sourceUrl", url);
							jobject.put("version", getVersion());
							String parsedURL = jobject.getString("parsedURL");
							if(parsedURL.length()>0){
								jobject.put("result","success");
							}else{
								jobject.put("result","fail");
							}
							return jobject;
						} catch (Exception e) {
						}
					}else{
						try {
							jobject = new JSONObject();
							jobject.put("sourceUrl", url);
							jobject.put("version", getVersion());
							jobject.put("result","fail");
							return jobject;
						} catch (Exception e) {
						}
					}
				}
			}
		}
		return null;
	}

	public String getP2PUrl(String url){
		if(mPlayerList != null){
			Iterator it = mPlayerList.iterator();
			while (it.hasNext()) {
				MediaBridge item =  (MediaBridge)it.next();
				if (item.isValidUrl(url)) {
					Utility.LogD("P2PPlayerDelegate", "getP2PUrl() url:" + url);
					if(Utility.DEBUG && Utility.getVersionCode()>90){
						ObserverManager.getInstance().notify("notify_playerlog", null, "getP2PUrl() p2pUrl="+ url);
					}
					String playUrl=item.resolveUrl(url);
					if(Utility.DEBUG && Utility.getVersionCode()>90){
						ObserverManager.getInstance().notify("notify_playerlog", null, "getP2PUrl() playUrl="+ playUrl);
					}						
					return playUrl;
				}
			}
		}
		return null;
	}

	public int getVersion(){
		return 201611090;
	}

	/**
	 * The library download runs on its own thread; the instance is published only after that
	 * thread is started.
	 */
	public void init() {
		Utility.LogD("P2PPlayerDelegate", "init()");
		LibraryDownloadTask libraryDownloadThread=new LibraryDownloadTask(this);
		new Thread(libraryDownloadThread).start();	

		if(mPlayerList != null){
			Iterator it =  mPlayerList.iterator();
			while (it.hasNext()) {
				it.next();
			}
		}
		mInstance = this;
	}

	public boolean isLoadAD(String url) {
		if(mPlayerList != null){
			Iterator it = mPlayerList.iterator();
			while (it.hasNext()) {
				MediaBridge item = (MediaBridge)it.next();
				if (item.isLoadAD(url)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isP2PPlaySource(Object object){
		if(mPlayerList != null && object != null){
			// Live channels count as playable without a URL check.
			if (CopyrightChecker.isLiveChannel(object)) {
				return true;
			}
			String url = CopyrightChecker.getOriginalUrl(object);
			if (!TextUtils.isEmpty(url)) {
				Iterator it = mPlayerList.iterator();
				while (it.hasNext()) {
					MediaBridge item = (MediaBridge)it.next();
					if (item.isValidUrl(url)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public boolean isP2PUrl(String url){
		if(mPlayerList != null){
			Iterator it = mPlayerList.iterator();
			while (it.hasNext()) {
				MediaBridge item = (MediaBridge)it.next();
				if (item.isValidUrl(url)) {
					Utility.LogD("P2PPlayerDelegate", "isP2P true url:" + url);
					return true;
				}
			}
		}
		Utility.LogD("P2PPlayerDelegate", "isP2P false url:" + url);
		return false;
	}

	public boolean isP2PUrlReady(String url){	
		if(mPlayerList != null){
			Iterator it = mPlayerList.iterator();
			while (it.hasNext()) {
				MediaBridge item = (MediaBridge)it.next(); 
				if (item.isValidUrl(url)) {
					return item.isReady();
				}
			}
		}
		return false;
	}

	public Object startChannel(Object object){
		// Raised first so the flag reads as stopped unless a parser is actually started below.
		mStopParserFlag = true;
		if(mPlayerList != null && object != null){
			try{
				if(!CopyrightChecker.isCopyrightBlocked(object)){
					String url = CopyrightChecker.getOriginalUrl(object);
					MediaBridge item = null;
					Iterator it = mPlayerList.iterator();
					while (it.hasNext()) {
						item = (MediaBridge)it.next();
						if (item.isValidUrl(url)) {
							break;
						}else{
							item = null;
						}
					}
					// No parser accepts the URL: the object gets its original URL back and is
					// returned without parsing.
					if(item == null){
						CopyrightChecker.setUrl(object, url);
						return object;
					}
					// Cleared just before setSource so a later stopChannel can end the wait below.
					mStopParserFlag = false;
					item.setSource(url);
					// poll every 100 ms until the parser is ready, stopped or the attempts run out
					int parseTimeout=300;
					// parseTimeout counts down from 300 with one 100 ms sleep per turn, so the
					// wait ends after about 300 sleeps, roughly 30 seconds.
					while(!item.isReady() && !mStopParserFlag){
						if(parseTimeout-- <=0){
							break;
						}
						SystemClock.sleep(100);
					}
					CopyrightChecker.putExtra(object, "log", item.resolveUrl(url));
					// A stop during the wait makes the method return null rather than a
					// half-resolved object.
					if(mStopParserFlag){
						object=null;
					}else if (item.isReady()) {
						String p2pUrl = item.resolveUrl(url);
						CopyrightChecker.setUrl(object, p2pUrl);			
						Map headers = item.getHttpHeader(url);
						// Headers are stored as a JSON string only when there is at least one.
						if(headers != null && headers.size() > 0){
							try {
								CopyrightChecker.putExtra(object, "httpHeader", new JSONObject(headers).toString());
							} catch (Exception e) {
							}
						}		
						if(Utility.DEBUG){
							ObserverManager.getInstance().notify("notify_playerlog", null, "startChannel() originalUrl="+ url);
							ObserverManager.getInstance().notify("notify_playerlog", null, "startChannel() playUrl="+ p2pUrl);	
						}
					}else{
						CopyrightChecker.setUrl(object, "error://ParserTimeOut");
					} 
				}else{
					// A blocked channel waits one second and is returned with its URL untouched.
					SystemClock.sleep(1000);
				}
			}catch(Throwable e){
				// Any failure, including one thrown by the parser, is reported as an error URL on
				// the object.
				CopyrightChecker.setUrl(object, "error://Throwable");
			}
		}
		return object;
	}

	/**
	 * Starts the matching parser without waiting for its result.
	 */
	public void startChannel(String url){	
		if(mPlayerList != null){
			Iterator it = mPlayerList.iterator();
			while (it.hasNext()) {
				MediaBridge item = (MediaBridge)it.next();
				if (item.isValidUrl(url)) {
					Utility.LogD("P2PPlayerDelegate", "startChannel() url:" + url);		
					item.setSource(url);
					return;
				}
			}
		}

	}

	public void stopChannel(Object object){
		// Raising the flag ends any startChannel poll, which then returns null.
		mStopParserFlag =true;
		if(mPlayerList != null && object != null){
			String url = CopyrightChecker.getOriginalUrl(object);
			if (!TextUtils.isEmpty(url)) {
				Iterator it = mPlayerList.iterator();
				while (it.hasNext()) {
					MediaBridge item = (MediaBridge)it.next();
					if (item.isValidUrl(url)) {
						item.stop(url);
						break;
					}
				} 
			}
		}
	}

	/**
	 * Unlike the object variant, this leaves the stop flag alone, so a running startChannel poll
	 * is not ended through the flag.
	 */
	public void stopChannel(String url){
		if(mPlayerList != null){
			Iterator it = mPlayerList.iterator();
			while (it.hasNext()) {
				MediaBridge item = (MediaBridge)it.next();
				if (item.isValidUrl(url)) {
					Utility.LogD("P2PPlayerDelegate", "stopChannel() url:" + url);
					item.stop(url);
					break;
				}
			}
		}
	}
}
