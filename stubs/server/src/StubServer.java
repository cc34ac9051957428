// Stand-in for every server the app calls: an HTTP proxy on 127.0.0.1 (absolute-form http, CONNECT for https ended
// with a keytool-made certificate) that answers by Host: Backend for the app's back ends, sites/<host>/<path> files for the rest.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;

public final class StubServer {
  record Reply(int status, String type, byte[] body) {}

  static final String PASS = "changeit";
  static final ExecutorService POOL = Executors.newCachedThreadPool();
  static Path sites;
  static Set<String> hosts = new TreeSet<>(Backend.HOSTS);
  static SSLSocketFactory tls;
  static int httpPort;

  public static void main(String[] a) throws Exception {
    Path home = Paths.get(a[0]).toAbsolutePath();
    int port = a.length > 1 ? Integer.parseInt(a[1]) : 8899;
    Path data = Files.createDirectories(System.getenv("STUB_DATA") != null ? Paths.get(System.getenv("STUB_DATA")) : home.resolve("data"));
    sites = home.resolve("sites");
    Backend.init(home, data);
    try (DirectoryStream<Path> d = Files.newDirectoryStream(sites, Files::isDirectory)) {
      for (Path p : d) hosts.add(p.getFileName().toString());
    }
    Path trust = makeCerts(data.resolve("certs"));
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    http.createContext("/", StubServer::serve);
    http.setExecutor(POOL);
    http.start();
    httpPort = http.getAddress().getPort();
    ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    System.out.println("ready " + port + " " + trust);
    for (;;) { Socket s = server.accept(); POOL.execute(() -> proxy(s)); }
  }

  /** A new key pair each start, valid for every served host; its certificate goes into a PKCS12 trust store. */
  static Path makeCerts(Path dir) throws Exception {
    Files.createDirectories(dir);
    Path ks = dir.resolve("server.p12"), crt = dir.resolve("server.crt"), trust = dir.resolve("truststore.p12");
    for (Path p : List.of(ks, crt, trust)) Files.deleteIfExists(p);
    StringJoiner san = new StringJoiner(",dns:", "SAN=dns:", "");
    hosts.forEach(san::add);
    String kt = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
    run(kt, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "825", "-dname", "CN=stub server",
        "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", PASS, "-keypass", PASS);
    run(kt, "-exportcert", "-rfc", "-alias", "stub", "-keystore", ks.toString(), "-storepass", PASS, "-file", crt.toString());
    run(kt, "-importcert", "-noprompt", "-alias", "stub", "-file", crt.toString(), "-storetype", "PKCS12",
        "-keystore", trust.toString(), "-storepass", PASS);
    KeyStore k = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(ks)) { k.load(in, PASS.toCharArray()); }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
    kmf.init(k, PASS.toCharArray());
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    tls = ctx.getSocketFactory();
    return trust;
  }

  static void run(String... cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    if (p.waitFor() != 0) throw new IOException(cmd[1] + " failed: " + out);
  }

  static void proxy(Socket c) {
    try {
      byte[] head = readHead(c.getInputStream());
      String line = new String(head, ISO_8859_1).split("\r\n", 2)[0];
      // A plain request line is handed to the local HttpServer whatever host it names, not
      // forwarded to that host as a real proxy would do; a host with neither a Backend route nor a
      // sites folder gets 404 from file().
      if (!line.startsWith("CONNECT ")) { pipe(c, head); return; }
      String host = line.split(" ")[1].replaceFirst(":\\d+$", "").toLowerCase();
      // A CONNECT to a host outside the served set is refused with 404 instead of being tunnelled
      // to the real host.
      if (!hosts.contains(host)) {
        System.out.println("[proxy] " + line + " -> 404");
        c.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(ISO_8859_1));
        c.close();
        return;
      }
      c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
      c.getOutputStream().flush();
      // TLS ends here with the one certificate made at start, so a client accepts it only if it
      // trusts the truststore.p12 whose path main prints.
      SSLSocket s = (SSLSocket) tls.createSocket(c, host, c.getPort(), true);
      s.setUseClientMode(false);
      s.startHandshake();
      pipe(s, new byte[0]);
    } catch (Throwable e) {
      System.out.println("[proxy] " + e);
      try { c.close(); } catch (IOException ignored) { }
    }
  }

  /** Reads the request head byte by byte up to CRLFCRLF, so nothing after it (a TLS hello) is taken. */
  static byte[] readHead(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    int c, m = 0;
    while (m < 4 && (c = in.read()) >= 0) { b.write(c); m = c == "\r\n\r\n".charAt(m) ? m + 1 : c == '\r' ? 1 : 0; }
    if (m < 4) throw new EOFException("no request head");
    return b.toByteArray();
  }

  /** Hands the client's (decrypted) stream to the local HttpServer and copies its answers back. */
  static void pipe(Socket client, byte[] head) throws IOException {
    Socket up = new Socket(InetAddress.getLoopbackAddress(), httpPort);
    up.getOutputStream().write(head);
    POOL.execute(() -> copy(up, client));
    copy(client, up);
  }

  static void copy(Socket from, Socket to) {
    try { from.getInputStream().transferTo(to.getOutputStream()); } catch (IOException ignored) {
    } finally {
      try { from.close(); to.close(); } catch (IOException ignored) { }
    }
  }

  static void serve(HttpExchange ex) {
    int status = 500;
    String host = "?";
    try {
      URI u = ex.getRequestURI();
      host = (u.getHost() != null ? u.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")))
          .replaceFirst(":\\d+$", "").toLowerCase();
      byte[] body = ex.getRequestBody().readAllBytes();
      Reply r = Backend.handle(host, ex.getRequestMethod(), u.getPath(), u.getRawQuery(), ex.getRequestHeaders(), body);
      if (r == null) r = file(host, u.getPath(), ex.getRequestMethod());
      status = r.status();
      ex.getResponseHeaders().set("Content-Type", r.type());
      boolean none = r.body().length == 0 || ex.getRequestMethod().equals("HEAD");
      ex.sendResponseHeaders(status, none ? -1 : r.body().length);
      if (!none) ex.getResponseBody().write(r.body());
    } catch (Throwable e) {
      e.printStackTrace(System.out);
      try { ex.sendResponseHeaders(500, -1); } catch (IOException ignored) { }
    } finally {
      System.out.println("[http] " + ex.getRequestMethod() + " " + host + ex.getRequestURI().getPath() + " " + status);
      ex.close();
    }
  }

  /** sites/<host>/<path>: a segment with no entry of its name takes the entry named "_"; a folder serves its file "index". */
  static Reply file(String host, String path, String method) throws IOException {
    Path p = sites.resolve(host);
    for (String seg : path.split("/")) {
      if (seg.isEmpty()) continue;
      if (!Files.isDirectory(p) || seg.equals(".") || seg.equals("..")) return notFound();
      p = Files.exists(p.resolve(seg)) ? p.resolve(seg) : p.resolve("_");
    }
    if (Files.isDirectory(p)) p = p.resolve("index");
    if (!Files.isRegularFile(p) || !(method.equals("GET") || method.equals("HEAD"))) return notFound();
    byte[] b = Files.readAllBytes(p);
    return new Reply(200, type(b), b);
  }

  static Reply notFound() { return new Reply(404, "text/plain", "not found".getBytes(ISO_8859_1)); }

  /**
   * The type comes only from the first bytes, never from a name or extension, so a JSON or
   * plain-text file, for example, is served as application/octet-stream.
   */
  static String type(byte[] b) {
    String s = new String(b, 0, Math.min(b.length, 256), ISO_8859_1).trim();
    if (s.startsWith("%PDF")) return "application/pdf";
    if (s.startsWith("\u0089PNG")) return "image/png";
    if (s.startsWith("<?xml") || s.startsWith("<rss") || s.startsWith("<feed")) return "application/xml";
    if (s.startsWith("<")) return "text/html; charset=utf-8";
    return "application/octet-stream";
  }
}
