// Stand-in for the RSS parser's Parser: fetches the feed on a worker thread, reads each RSS item
// (or Atom entry) with XmlPullParser and reports the articles on the main thread.
package com.prof.rssparser;

import android.os.Handler;
import android.os.Looper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Parser {
    private OnTaskCompleted listener;

    public void onFinish(OnTaskCompleted listener) {
        this.listener = listener;
    }

    public void execute(String url) {
        OnTaskCompleted l = listener;
        new Thread(() -> {
            Handler main = new Handler(Looper.getMainLooper());
            try {
                List<Article> list = fetch(url);
                main.post(() -> l.onTaskCompleted(list));
            } catch (Exception e) {
                main.post(() -> l.onError(e));
            }
        }).start();
    }

    private static List<Article> fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
            p.setInput(in, null);
            List<Article> list = new ArrayList<>();
            Article cur = null;
            // Only each item's title and link are read, while the library's parser also fills in
            // description, publication date, author, image and categories.
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                String name = p.getName();
                if (ev == XmlPullParser.START_TAG) {
                    if (name.equals("item") || name.equals("entry")) {
                        cur = new Article();
                    } else if (cur != null && name.equals("title") && cur.getTitle() == null) {
                        cur.setTitle(p.nextText().trim());
                    } else if (cur != null && name.equals("link") && cur.getLink() == null) {
                        String href = p.getAttributeValue(null, "href");
                        cur.setLink(href != null ? href : p.nextText().trim());
                    }
                } else if (ev == XmlPullParser.END_TAG && cur != null && (name.equals("item") || name.equals("entry"))) {
                    list.add(cur);
                    cur = null;
                }
            }
            return list;
        } finally {
            conn.disconnect();
        }
    }
}
