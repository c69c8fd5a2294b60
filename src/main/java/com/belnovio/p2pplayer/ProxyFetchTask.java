package com.belnovio.p2pplayer;


final class ProxyFetchTask implements Runnable {
	final String url;
	final ProxyCookieResolver owner;
	ProxyFetchTask(ProxyCookieResolver owner, String url) {
		this.url = url;
		this.owner = owner;
	}
	@Override
	public final void run() {
		owner.record.beginParse = System.currentTimeMillis()/1000;
		if(url != null) {
			String body = HttpUtil.fetchPage("");
			if(body != null && body.length() > 0) {
				String cid = null;
				int index = url.indexOf("");
				// cid is the rest of the url starting four characters after the marker; index > 0
				// rejects a marker at position 0.
				if(index > 0) {
					cid = url.substring(index+4);
				}
				if(cid != null) {
					// scan each "channel_stream" block for the requested channel
					int pos = body.indexOf("channel_stream");
					// pos > 0 ends the loop when no further block exists; each block spans from
					// channel_stream to the next ], and the search resumes from that ].
					while(pos > 0) {
						index = body.indexOf("]", pos);
						String sub = null;
						if(index > 0) {
							sub = body.substring(pos, index);						
						}
						if(sub != null) {
							if(sub.contains(cid)) {
								String url = RegexUtil.between(sub, "\"live_url\":\"", "\"");
								if(url != null && url.length() > 0) {
									url = url.replace("\\/", "/");
									owner.resolvedUrl = url.trim();
								}

								break;
							}
							pos = body.indexOf("channel_stream", index);
						} else {
							// A block with no closing ] aborts the whole scan with sub=null.
							owner.resolvedUrl = "error://sub=null";
							owner.finishRecord();
							return;
						}
					}	
				} else {
					owner.resolvedUrl = "error://cid=null";
					owner.finishRecord();
					return;
				}				
			}
			owner.resolvedUrl = owner.resolvedUrl == null ? "error://null" : owner.resolvedUrl;
			owner.finishRecord();
		} else {
			owner.resolvedUrl = "error://url=null";
			owner.finishRecord();
		}
		
	}
}
