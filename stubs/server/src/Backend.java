// Stand-in for the app's own back ends: accounts, favourites and uploads (pubmed.example), the journal search
// (/pubmed/search over articles.json), api.example's lists and view/like counters (catalog.json) and ContactUs.
import com.sun.net.httpserver.Headers;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.*;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
final class Backend {
  static final List<String> HOSTS = List.of("pubmed.example", "api.example", "search-host.example", "search.service.example");
  static final SecureRandom RND = new SecureRandom();
  static Path data;
  static List<Map<String, Object>> articles;
  static Map<String, Object> catalog, state, users, favorites, counters;

  static void init(Path home, Path dataDir) throws IOException {
    data = dataDir;
    Files.createDirectories(data.resolve("uploads"));
    articles = (List<Map<String, Object>>) Json.parse(Files.readString(home.resolve("articles.json")));
    catalog = (Map<String, Object>) Json.parse(Files.readString(home.resolve("catalog.json")));
    Path s = data.resolve("state.json");
    state = Files.exists(s) ? (Map<String, Object>) Json.parse(Files.readString(s)) : new LinkedHashMap<>();
    users = map(state, "users");
    favorites = map(state, "favorites");
    counters = map(state, "counters");
  }

  static Map<String, Object> map(Map<String, Object> m, String k) { return (Map<String, Object>) m.computeIfAbsent(k, x -> new LinkedHashMap<>()); }

  static List<Object> list(Map<String, Object> m, String k) { return (List<Object>) m.computeIfAbsent(k, x -> new ArrayList<>()); }

  static Map<String, Object> obj(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  /** A string field looked up without regard to case; "" when absent or null. */
  static String str(Map<String, Object> m, String key) {
    for (Map.Entry<String, Object> e : m.entrySet())
      if (e.getKey().equalsIgnoreCase(key) && e.getValue() != null) return String.valueOf(e.getValue());
    return "";
  }

  static StubServer.Reply json(Object o) { return new StubServer.Reply(200, "application/json; charset=utf-8", Json.write(o).getBytes(UTF_8)); }

  static StubServer.Reply status(int code, String msg) {
    return new StubServer.Reply(code, "application/json; charset=utf-8", Json.write(obj("Message", msg)).getBytes(UTF_8));
  }

  static Map<String, String> form(String s) {
    Map<String, String> m = new HashMap<>();
    if (s != null) for (String kv : s.split("&")) {
      int i = kv.indexOf('=');
      if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
    }
    return m;
  }

  static synchronized StubServer.Reply handle(String host, String method, String path, String query, Headers h, byte[] body) throws IOException {
    if (!HOSTS.contains(host)) return null;
    String route = method + " " + path.toLowerCase(Locale.ROOT);
    String text = new String(body, UTF_8).trim();
    Map<String, Object> in = text.startsWith("{") ? (Map<String, Object>) Json.parse(text) : new HashMap<>();
    StubServer.Reply r;
    if (route.equals("POST /pubmed/search") && !host.equals("api.example")) r = search(text, in);
    else if (host.equals("pubmed.example")) r = app(route, form(query), h, in, body);
    else if (host.equals("api.example") && route.equals("POST /pubmed/contactus")) r = contact(in);
    else if (host.equals("api.example") && path.startsWith("/api/")) r = api(route.replace(" /api/", " "), h, in);
    else r = null;
    if (r != null && !method.equals("GET")) Files.writeString(data.resolve("state.json"), Json.write(state));
    return r;
  }

  // ---- pubmed.example: accounts, favourites, uploads

  static StubServer.Reply app(String route, Map<String, String> q, Headers h, Map<String, Object> in, byte[] body) throws IOException {
    Map<String, Object> me = (Map<String, Object>) users.get(String.valueOf(h.getFirst("Authorization")));
    boolean appKey = h.getFirst("AppKey") != null && !h.getFirst("AppKey").isEmpty();
    switch (route) {
      case "POST /api/account/register": return appKey ? json(register(in)) : status(401, "AppKey required");
      case "GET /api/account/resendcode": return appKey ? json(resend(q.getOrDefault("id", ""))) : status(401, "AppKey required");
      case "POST /api/account/verifycode": return appKey ? json(verify(in)) : status(401, "AppKey required");
      case "POST /api/account/validate": return json(validate(in));
      case "GET /api/account/forgotpasswordcode": return json(forgot(q.getOrDefault("email", "")));
      case "POST /api/account/setpassword": return json(setPassword(in));
      case "GET /api/account/userinfo":
        return json(me == null ? obj("Error", err(-1, "Unknown user"), "UserInfo", null)
            : obj("Error", err(0, "OK"), "UserInfo", pick(me, "FirstName", "LastName", "MiddleName", "Email", "Prefix", "ImagePath")));
      case "POST /api/account/changepassword": return json(changePassword(me, in));
      case "POST /api/account/update":
        if (me == null) return json(obj("Error", err(-1, "Unknown user"), "UserInfo", null));
        for (String k : List.of("FirstName", "Prefix", "LastName", "MiddleName")) me.put(k, str(in, k));
        me.put("ModifiedDate", now());
        return json(obj("Error", err(0, "Profile updated"), "UserInfo", pick(me, "FirstName", "Prefix", "LastName", "MiddleName")));
      case "POST /pubmed/myfavorites":
        return json(me == null ? box(-1, "Unknown user", null, "") : box(0, "OK", me, str(in, "FavoriteType")));
      case "POST /pubmed/deletefavorites": return json(me == null ? box(-1, "Unknown user", null, "") : delete(me, in));
      case "POST /upload/favorites": return json(me == null ? obj("code", -1, "message", "Unknown user") : addFavorites(me, in));
      case "POST /upload/file":
        return json(me == null ? obj("code", -1, "message", "Unknown user") : upload(me, q.getOrDefault("uploadType", ""), h.getFirst("Content-Type"), body));
      default:
        Matcher m = Pattern.compile("GET /uploads/(\\d+)/.*").matcher(route);
        Path f = m.matches() ? data.resolve("uploads").resolve(m.group(1)) : null;
        if (f == null || !Files.exists(f)) return null;
        byte[] b = Files.readAllBytes(f);
        return new StubServer.Reply(200, StubServer.type(b), b);
    }
  }

  static Map<String, Object> err(int code, String msg) { return obj("Code", code, "Message", msg); }

  static Map<String, Object> pick(Map<String, Object> u, String... keys) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (String k : keys) m.put(k, u.get(k));
    return m;
  }

  static String now() { return LocalDateTime.now().withNano(0).toString(); }

  static String hash(String salt, String password) {
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(UTF_8)));
    } catch (Exception e) { throw new IllegalStateException(e); }
  }

  static void setPassword(Map<String, Object> u, String password) {
    String salt = Long.toHexString(RND.nextLong());
    u.put("Salt", salt);
    u.put("Hash", hash(salt, password));
  }

  static boolean checkPassword(Map<String, Object> u, String password) { return hash((String) u.get("Salt"), password).equals(u.get("Hash")); }

  static Map<String, Object> byEmail(String email) {
    for (Object u : users.values()) if (((String) ((Map<String, Object>) u).get("Email")).equalsIgnoreCase(email.trim())) return (Map<String, Object>) u;
    return null;
  }

  /** No mail leaves this machine: each code is written to the log and to data/mail.log. */
  static String mail(Map<String, Object> u, String what) throws IOException {
    String code = String.format("%06d", RND.nextInt(1000000));
    String line = now() + " to " + u.get("Email") + ": " + what + " code " + code;
    System.out.println("[mail] " + line);
    Files.writeString(data.resolve("mail.log"), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    return code;
  }

  static Map<String, Object> regInfo(Map<String, Object> u) {
    return obj("IsActivated", u.get("EmailConfirmed"), "Email", u.get("Email"), "UserId", u.get("AspnetUserId"), "FirstName", u.get("FirstName"),
        "ImagePath", u.get("ImagePath"), "Prefix", u.get("Prefix"), "LastName", u.get("LastName"), "MiddleName", u.get("MiddleName"));
  }

  static Map<String, Object> register(Map<String, Object> in) throws IOException {
    String email = str(in, "Email").trim(), pass = str(in, "Password");
    if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return obj("Error", err(-1, "Invalid email address"), "UserInfo", null);
    if (pass.isEmpty() || !pass.equals(str(in, "ConfirmPassword"))) return obj("Error", err(-1, "Passwords do not match"), "UserInfo", null);
    if (byEmail(email) != null) return obj("Error", err(-1, "This email is already registered"), "UserInfo", null);
    Map<String, Object> u = obj("AspnetUserId", UUID.randomUUID().toString(), "Email", email, "Prefix", str(in, "Prefix"),
        "FirstName", str(in, "FirstName"), "MiddleName", str(in, "MiddleName"), "LastName", str(in, "LastName"), "ImagePath", "",
        "EmailConfirmed", false, "CreatedDate", now(), "ModifiedDate", now());
    setPassword(u, pass);
    u.put("VerifyCode", mail(u, "verification"));
    users.put((String) u.get("AspnetUserId"), u);
    return obj("Error", err(0, "A verification code was sent to " + email), "UserInfo", regInfo(u));
  }

  static Map<String, Object> resend(String id) throws IOException {
    Map<String, Object> u = (Map<String, Object>) users.get(id);
    if (u == null) return obj("Error", err(-1, "Unknown user"), "UserInfo", null);
    if (Boolean.TRUE.equals(u.get("EmailConfirmed"))) return obj("Error", err(-1, "Email is already verified"), "UserInfo", regInfo(u));
    u.put("VerifyCode", mail(u, "verification"));
    return obj("Error", err(0, "A verification code was sent to " + u.get("Email")), "UserInfo", regInfo(u));
  }

  static Map<String, Object> verify(Map<String, Object> in) {
    Map<String, Object> u = (Map<String, Object>) users.get(str(in, "UserId"));
    if (u == null) return err(-1, "Unknown user");
    if (u.get("VerifyCode") == null || !u.get("VerifyCode").equals(str(in, "Code").trim())) return err(-1, "Invalid verification code");
    u.remove("VerifyCode");
    u.put("EmailConfirmed", true);
    return err(0, "Email verified");
  }

  static Map<String, Object> validate(Map<String, Object> in) {
    Map<String, Object> u = byEmail(str(in, "Email"));
    if (u == null || !checkPassword(u, str(in, "Password"))) return obj("UserInfo", null, "Error", err(-1, "Invalid email or password"));
    return obj("UserInfo", pick(u, "EmailConfirmed", "FirstName", "CreatedDate", "ImagePath", "Prefix", "LastName", "MiddleName", "ModifiedDate", "AspnetUserId"),
        "Error", err(0, "OK"));
  }

  static Map<String, Object> forgot(String email) throws IOException {
    Map<String, Object> u = byEmail(email);
    if (u == null) return err(-1, "No account uses this email");
    u.put("ResetCode", mail(u, "password reset"));
    return err(0, "A code was sent to " + u.get("Email"));
  }

  static Map<String, Object> setPassword(Map<String, Object> in) {
    Map<String, Object> u = byEmail(str(in, "email"));
    String pass = str(in, "newPassword");
    if (u == null || u.get("ResetCode") == null || !u.get("ResetCode").equals(str(in, "code").trim())) return err(-1, "Invalid code");
    if (pass.isEmpty() || !pass.equals(str(in, "confirmNewPassword"))) return err(-1, "Passwords do not match");
    setPassword(u, pass);
    u.remove("ResetCode");
    u.put("EmailConfirmed", true);
    return err(0, "Password changed");
  }

  static Map<String, Object> changePassword(Map<String, Object> u, Map<String, Object> in) {
    if (u == null) return err(-1, "Unknown user");
    if (!checkPassword(u, str(in, "OldPassword"))) return err(-1, "Old password is wrong");
    String pass = str(in, "NewPassword");
    if (pass.isEmpty() || !pass.equals(str(in, "ConfirmPassword"))) return err(-1, "Passwords do not match");
    setPassword(u, pass);
    return err(0, "Password changed");
  }

  /** The user's favourites of one type (all types when none is named), as Favorites groups. */
  static Map<String, Object> box(int code, String msg, Map<String, Object> u, String type) {
    List<Object> groups = new ArrayList<>();
    if (u != null) for (Map.Entry<String, Object> e : map(favorites, (String) u.get("AspnetUserId")).entrySet())
      if ((type.isEmpty() || e.getKey().equalsIgnoreCase(type)) && !((List<?>) e.getValue()).isEmpty())
        groups.add(obj("FavoriteType", e.getKey(), "FavoriteValues", e.getValue()));
    return obj("ErrorDetails", err(code, msg), "Favorites", groups);
  }

  static List<Object> values(Map<String, Object> u, String type) { return list(map(favorites, (String) u.get("AspnetUserId")), type); }

  static Map<String, Object> addFavorites(Map<String, Object> u, Map<String, Object> in) {
    String type = str(in, "FavoriteType");
    if (type.isEmpty() || !(in.get("FavoriteValues") instanceof List)) return obj("code", -1, "message", "FavoriteType and FavoriteValues are required");
    List<Object> vals = values(u, type);
    for (Object v : (List<Object>) in.get("FavoriteValues")) {
      vals.removeIf(o -> ((Map<String, Object>) o).get("FavoriteValue").equals(String.valueOf(v)));
      vals.add(obj("Details", null, "FavoriteValue", String.valueOf(v), "FileName", null, "UploadPath", null, "UploadId", null));
    }
    return obj("code", 0, "message", "Saved");
  }

  static Map<String, Object> delete(Map<String, Object> u, Map<String, Object> in) throws IOException {
    String type = str(in, "FavoriteType");
    List<Object> gone = in.get("FavoriteValues") instanceof List ? (List<Object>) in.get("FavoriteValues") : List.of();
    for (Iterator<Object> it = values(u, type).iterator(); it.hasNext(); ) {
      Map<String, Object> v = (Map<String, Object>) it.next();
      if (!gone.contains(v.get("FavoriteValue"))) continue;
      it.remove();
      if (v.get("UploadId") != null) Files.deleteIfExists(data.resolve("uploads").resolve((String) v.get("UploadId")));
    }
    return box(0, "Deleted", u, type);
  }

  /** Stores the first file part of a multipart body and lists it in the user's favourites of uploadType. */
  static Map<String, Object> upload(Map<String, Object> u, String type, String ctype, byte[] body) throws IOException {
    Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ctype));
    if (type.isEmpty() || !b.find()) return obj("code", -1, "message", "uploadType and a multipart body are required");
    String all = new String(body, ISO_8859_1), sep = "--" + b.group(1);
    for (int i = all.indexOf(sep), next; i >= 0; i = next) {
      next = all.indexOf("\r\n" + sep, i + sep.length());
      int headEnd = all.indexOf("\r\n\r\n", i);
      if (next < 0 || headEnd < 0 || headEnd > next) break;
      Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(all.substring(i, headEnd));
      if (!fn.find()) continue;
      String name = new String(fn.group(1).getBytes(ISO_8859_1), UTF_8).replaceAll(".*[/\\\\]", "");
      long n = (long) state.getOrDefault("lastUploadId", 0L) + 1;
      state.put("lastUploadId", n);
      String id = String.valueOf(n);
      Files.write(data.resolve("uploads").resolve(id), all.substring(headEnd + 4, next).getBytes(ISO_8859_1));
      String url = "https://pubmed.example/uploads/" + id + "/" + URLEncoder.encode(name, UTF_8).replace("+", "%20");
      values(u, type).add(obj("Details", null, "FavoriteValue", id, "FileName", name, "UploadPath", url, "UploadId", id));
      if (type.equalsIgnoreCase("Image")) u.put("ImagePath", url);
      return obj("code", 0, "message", "Uploaded " + name);
    }
    return obj("code", -1, "message", "No file in the request");
  }

  // ---- journal search: form Query/Page/Rows, or JSON {"Ids":[...]}

  static StubServer.Reply search(String text, Map<String, Object> in) {
    List<Object> hits = new ArrayList<>();
    if (in.get("Ids") instanceof List) {
      for (Object id : (List<Object>) in.get("Ids"))
        for (Map<String, Object> a : articles) if (String.valueOf(id).equals(a.get("Id")) || String.valueOf(id).equals(a.get("PMID"))) hits.add(a);
      return json(obj("TotalRecords", hits.size(), "results", hits));
    }
    Map<String, String> f = form(text);
    List<String> words = new ArrayList<>(List.of(f.getOrDefault("Query", "").toLowerCase(Locale.ROOT).split("\\s+")));
    words.remove("");
    for (Map<String, Object> a : articles) {
      String all = (a.get("Title") + " " + a.get("Abstract") + " " + a.get("Authors") + " " + ((Map<String, Object>) a.get("Journal")).get("Title")
          + " " + a.get("PMID") + " " + a.get("DOI")).toLowerCase(Locale.ROOT);
      if (words.stream().allMatch(all::contains)) hits.add(a);
    }
    int rows = Math.max(1, Integer.parseInt(f.getOrDefault("Rows", "50"))), page = Math.max(1, Integer.parseInt(f.getOrDefault("Page", "1")));
    int from = Math.min(hits.size(), (page - 1) * rows);
    return json(obj("TotalRecords", hits.size(), "results", hits.subList(from, Math.min(hits.size(), from + rows))));
  }

  // ---- api.example/api/: lists and view ("V") / like ("F") counters; every call needs the APIKey header

  static final Map<String, String> ID_KEY = Map.of("SciJokes", "ID", "NIHPDFBooks", "NIHPDFId", "App", "AppInfoId");

  static StubServer.Reply api(String route, Headers h, Map<String, Object> in) {
    if (h.getFirst("APIKey") == null || h.getFirst("APIKey").isEmpty()) return status(401, "Authorization has been denied for this request.");
    switch (route) {
      case "POST pushinfodetails/pushinfodetails/list": return json(entity(catalog.get("PushInfo")));
      case "POST scijokesdetails/scijokesdetails/list": return json(entity(counted("SciJokes")));
      case "POST nihbooks/nihpdfbooks/list": return json(entity(counted("NIHPDFBooks")));
      case "GET public/v2/app/android": return json(entity(counted("App")));
      case "POST public/v2/update/fv/scijokes": return count("SciJokes", str(in, "ID"), str(in, "Type"));
      case "POST public/v2/update/fv/nihpdfbooks": return count("NIHPDFBooks", str(in, "ID"), str(in, "Type"));
      case "POST public/v2/update/fv/app": return count("App", str(in, "AppInfoId"), str(in, "Type"));
      default: return null;
    }
  }

  static Map<String, Object> entity(Object list) { return obj("Message", "Success", "StatusCode", 200, "Entity", list); }

  /** The counters of one catalog item, made from its catalog counts on first use. */
  static Map<String, Object> counts(String kind, Map<String, Object> item) {
    return (Map<String, Object>) counters.computeIfAbsent(kind + "/" + item.get(ID_KEY.get(kind)),
        k -> obj("Fav_Count", item.get("Fav_Count"), "View_Count", item.get("View_Count")));
  }

  static List<Object> counted(String kind) {
    List<Object> out = new ArrayList<>();
    for (Object o : (List<Object>) catalog.get(kind)) {
      Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) o);
      item.putAll(counts(kind, item));
      out.add(item);
    }
    return out;
  }

  static StubServer.Reply count(String kind, String id, String type) {
    for (Object o : (List<Object>) catalog.get(kind)) {
      Map<String, Object> item = (Map<String, Object>) o;
      if (!String.valueOf(item.get(ID_KEY.get(kind))).equals(id)) continue;
      Map<String, Object> c = counts(kind, item);
      String key = type.equalsIgnoreCase("V") ? "View_Count" : type.equalsIgnoreCase("F") ? "Fav_Count" : null;
      if (key == null) return status(400, "Type must be V or F");
      c.put(key, ((Number) c.get(key)).longValue() + 1);
      return json(entity(List.of(c)));
    }
    return status(404, "No " + kind + " item " + id);
  }

  // ---- api.example/pubmed/ContactUs: the comment is kept in data/comments.log

  static StubServer.Reply contact(Map<String, Object> in) throws IOException {
    if (str(in, "Email").isEmpty() || str(in, "Comments").isEmpty()) return status(400, "Email and Comments are required");
    in.put("Received", now());
    Files.writeString(data.resolve("comments.log"), Json.write(in) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    System.out.println("[contact] comment from " + str(in, "Email"));
    return json(obj("Code", 0, "Message", "Thank you for your comments"));
  }
}
