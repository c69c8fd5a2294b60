/*
 * Routes a source URL to one LiveUrlResolver handler chosen by its prefix, trying the prefixes in
 * order so that the first match wins. The handler writes owner.playUrl, which is then normalised
 * and recorded. A null url throws at the first check and ends as the Throwable marker.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;

final class UrlDispatchTask implements Runnable {
    final LiveUrlResolver owner;
    final String url;

    UrlDispatchTask(LiveUrlResolver liveUrlResolver, String url) {
        this.owner = liveUrlResolver;
        this.url = url;
    }

	@Override
	public final void run() {
        try {
        	if (url.startsWith("moli2-gansutv-v1://")) {
                owner.ganSuTVUrl(url);
            }else if(url.startsWith("moli2-guangdongtv-v1://")){
            	owner.guangDongTVUrl(url);
            }else if(url.startsWith("moli2-guangdongtv-v2://")){
            	owner.guangDongTVUrl2(url);
            }else if(url.startsWith("cditv://http://")){
            	owner.cdiTVUrl(url.substring(8));
            }else if(url.startsWith("moli2-sohutv-v1://")){
            	// Each numeric offset here and below equals the length of its prefix, so the
            	// handler receives only the text after "://".
            	owner.sohuTVUrl(url.substring(18));
			}else if(url.startsWith("moli2-chongqingtv-v1://")){
				owner.chongQingTVUrl(url.substring(23));
            }else if(url.startsWith("moli2-fujiantv-v1://")){
            	owner.fuJianTVUrl(url.substring(20));
            }else if(url.startsWith("moli2-regex-v1://")){
            	owner.commonResolver(url.substring(17));
            }else if(url.startsWith("moli2-jinantv-v1://")){
            	owner.jiNanTVUrl(url.substring(19));
            }else if(url.startsWith("http://vku.youku.com/live/play")){
            	owner.youkuLive(url);
            }else if(url.startsWith("http://live.bilibili.com/")){
            	owner.bilibiliLive(url);
            }else if(url.contains(".panda.tv")){
            	owner.panda(url);
            }else if(url.startsWith("moli2-kankanews-v1://")){
            	owner.kankanews(url);
            }else if(url.startsWith("moli-aniu://")){
            	owner.aniuLive(url);
			}else if(url.startsWith("cztv://")){
				owner.cztLive(url);
			}else if(url.startsWith("http://m.wasu.cn")){
            	owner.wasu(url);
            }
            
        	// A handler that set nothing, or no prefix matching, ends as this marker; finishRecord
        	// is skipped when a throwable is caught.
        	owner.playUrl = (TextUtils.isEmpty(owner.playUrl)) ? "error://proxyUrl=null" : owner.playUrl;
            owner.finishRecord();
        } catch (Throwable t) {
            owner.playUrl = "error://Throwable";
        }
    }
}
