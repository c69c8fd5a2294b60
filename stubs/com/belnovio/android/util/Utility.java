// Stand-in for the host app's utilities: logging, the running app's context, its threads and
// XML helpers.
package com.belnovio.android.util;

import android.app.ActivityThread;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.belnovio.android.common.AppType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utility {
    public static boolean DEBUG = true;

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static Context getContext() {
        return ActivityThread.currentApplication();
    }

    public static Context getCurrentContext() {
        return getContext();
    }

    public static AppType getAppType() {
        return AppType.MoliTV;
    }

    public static int getVersionCode() {
        return 100;
    }

    public static String getDomain(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }

    public static boolean stringIsEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static void runInUIThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void runInBackground(Runnable r) {
        new Thread(r).start();
    }

    public static Handler getMessageHandler() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                LogD("Utility", "message " + msg.what);
            }
        };
    }

    public static Document getDocument(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static Node getNode(Document doc, String tagName) {
        NodeList list = doc.getElementsByTagName(tagName);
        return list.getLength() > 0 ? list.item(0) : null;
    }

    public static String getAttribute(Node node, String name) {
        Node attr = node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
        return attr == null ? null : attr.getNodeValue();
    }
}
