/*
 * Fetches three fixed library files one after another through RegexUtil.download, each time with
 * false as the second argument. Each call has its own try block, so a failure in one is silently
 * dropped and the next download still runs.
 */
package com.belnovio.p2pplayer;

final class LibraryDownloadTask implements Runnable {
    final P2PPlayerDelegate delegate;

    LibraryDownloadTask(P2PPlayerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        try {
            RegexUtil.download("http://dla.cdn.example/download/lib/201608300/9f6a1500647d731dd8e882b5b3e60a1d/libcde.zip", false);
        } catch (Throwable th) {
        }
        try {
            RegexUtil.download("http://dla.cdn.example/download/lib/201608120/43e6603d82d2312f94665ff6055f0120/libvst.so", false);
        } catch (Throwable th2) {
        }
        try {
            RegexUtil.download("http://dla.cdn.example/download/lib/201608260/db9fc391613abde161eed2a83b9bf2ff/libppbox_jni-armandroid-r4-gcc44-mt-1.1.0.zip", false);
        } catch (Throwable th3) {
        }
    }
}
