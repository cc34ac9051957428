// Stand-in for XmlToJson: reads XML with XmlPullParser into org.json. Element and attribute names
// keep their prefixes; a text-only element becomes a string, other elements objects holding their
// attributes, children and any text under "content"; repeated siblings become a JSONArray.
package fr.arnaudguyon.xmltojsonlib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

public class XmlToJson {
    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json == null ? null : json.toString();
    }

    public static class Builder {
        private final InputStream input;
        private final String encoding;

        public Builder(InputStream input, String encoding) {
            this.input = input;
            this.encoding = encoding;
        }

        public XmlToJson build() {
            try {
                return new XmlToJson(parse());
            } catch (Exception e) {
                return new XmlToJson(null);
            }
        }

        private JSONObject parse() throws Exception {
            XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
            p.setInput(input, encoding);
            JSONObject root = new JSONObject();
            Deque<JSONObject> objs = new ArrayDeque<>();
            Deque<StringBuilder> texts = new ArrayDeque<>();
            objs.push(root);
            texts.push(new StringBuilder());
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    JSONObject o = new JSONObject();
                    for (int i = 0; i < p.getAttributeCount(); i++) o.put(p.getAttributeName(i), p.getAttributeValue(i));
                    objs.push(o);
                    texts.push(new StringBuilder());
                } else if (ev == XmlPullParser.TEXT) {
                    texts.peek().append(p.getText());
                } else if (ev == XmlPullParser.END_TAG) {
                    JSONObject o = objs.pop();
                    String text = texts.pop().toString().trim();
                    Object value = o;
                    if (o.length() == 0) value = text;
                    else if (!text.isEmpty()) o.put("content", text);
                    add(objs.peek(), p.getName(), value);
                }
            }
            return root;
        }

        private static void add(JSONObject parent, String name, Object value) throws JSONException {
            Object old = parent.opt(name);
            if (old == null) {
                parent.put(name, value);
            } else if (old instanceof JSONArray) {
                ((JSONArray) old).put(value);
            } else {
                parent.put(name, new JSONArray().put(old).put(value));
            }
        }
    }
}
