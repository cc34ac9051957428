// Minimal JSON reader and writer for the stand-in server (maps, lists, strings, numbers, booleans, null).
import java.util.*;

final class Json {
  private final String s;
  private int i;

  private Json(String s) { this.s = s; }

  static Object parse(String text) {
    Json p = new Json(text);
    Object v = p.value();
    p.ws();
    if (p.i != text.length()) throw new IllegalArgumentException("trailing text at " + p.i);
    return v;
  }

  private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

  private Object value() {
    ws();
    char c = s.charAt(i);
    if (c == '{') {
      Map<String, Object> m = new LinkedHashMap<>();
      i++; ws();
      if (s.charAt(i) == '}') { i++; return m; }
      do { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws(); } while (s.charAt(i++) == ',');
      if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("expected } at " + i);
      return m;
    }
    if (c == '[') {
      List<Object> l = new ArrayList<>();
      i++; ws();
      if (s.charAt(i) == ']') { i++; return l; }
      do { l.add(value()); ws(); } while (s.charAt(i++) == ',');
      if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("expected ] at " + i);
      return l;
    }
    if (c == '"') return string();
    for (String w : new String[] {"true", "false", "null"})
      if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
    // The number scan takes any run of these characters, so forms that strict JSON rejects, such
    // as +1, 01 or 1., still parse here (as 1.0, 1 and 1.0).
    int st = i;
    while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
    String n = s.substring(st, i);
    if (n.isEmpty()) throw new IllegalArgumentException("unexpected '" + c + "' at " + st);
    return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
  }

  private void expect(char c) { if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1)); }

  private String string() {
    expect('"');
    StringBuilder b = new StringBuilder();
    for (char c; (c = s.charAt(i++)) != '"'; ) {
      if (c != '\\') { b.append(c); continue; }
      char e = s.charAt(i++);
      switch (e) {
        case 'n': b.append('\n'); break;
        case 't': b.append('\t'); break;
        case 'r': b.append('\r'); break;
        case 'b': b.append('\b'); break;
        case 'f': b.append('\f'); break;
        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
        // Any other escaped character is kept as itself, so \x reads as x, while strict JSON
        // allows only the escapes above and / (which lands here as itself).
        default: b.append(e);
      }
    }
    return b.toString();
  }

  static String write(Object v) { StringBuilder b = new StringBuilder(); write(v, b); return b.toString(); }

  private static void write(Object v, StringBuilder b) {
    if (v instanceof Map) {
      b.append('{');
      String sep = "";
      for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) { b.append(sep); write(String.valueOf(e.getKey()), b); b.append(':'); write(e.getValue(), b); sep = ","; }
      b.append('}');
    } else if (v instanceof List) {
      b.append('[');
      String sep = "";
      for (Object o : (List<?>) v) { b.append(sep); write(o, b); sep = ","; }
      b.append(']');
    } else if (v instanceof String) {
      b.append('"');
      for (char c : ((String) v).toCharArray()) {
        if (c == '"' || c == '\\') b.append('\\').append(c);
        else if (c == '\n') b.append("\\n");
        else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
        else b.append(c);
      }
      b.append('"');
    } else b.append(v);  // numbers, booleans, null
  }
}
