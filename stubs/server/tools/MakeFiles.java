// Makes the binary files under sites/: one 2-page text PDF (every PMC article's and NIH book's PDF) and solid PNG placeholders.
// Run: java stubs/server/tools/MakeFiles.java stubs/server/sites
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import javax.imageio.ImageIO;

public class MakeFiles {
  public static void main(String[] a) throws Exception {
    Path sites = Paths.get(a[0]);
    Path pdf = sites.resolve("www.ncbi.nlm.nih.gov/pmc/articles/_/pdf/index");
    write(pdf, pdf(new String[][] {
        {"Stand-in article", "", "This PDF is what the stand-in server sends for every PMC article", "and every NIH book. Its text is made up for testing.",
            "", "Background. Sample studies need a document to download, open,", "page through and read aloud."},
        {"Page two", "", "Methods. The file has two pages of plain text in Helvetica.", "Results. Each page can be drawn and its text extracted.",
            "Conclusion. One small file serves every request."}}));
    Path link = sites.resolve("books-server.example/NIHBooks/PDF/_");
    Files.createDirectories(link.getParent());
    Files.deleteIfExists(link);
    Files.createSymbolicLink(link, link.getParent().relativize(pdf));
    png(sites.resolve("api.publisher.example/Uploads/PushInfo/_"), new Color(0x1565C0));
    png(sites.resolve("api.publisher.example/Uploads/Apps/_"), new Color(0x2E7D32));
    png(sites.resolve("api.app-backend.example/Uploads/SciJokes/_"), new Color(0xEF6C00));
    png(sites.resolve("books-server.example/NIHBooks/Images/_"), new Color(0xC62828));
  }

  static void write(Path p, byte[] b) throws IOException { Files.createDirectories(p.getParent()); Files.write(p, b); }

  static void png(Path p, Color c) throws IOException {
    BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, c.getRGB());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    write(p, out.toByteArray());
  }

  /** Objects: 1 catalog, 2 pages, 3 font, then per page a page object and its content stream. */
  static byte[] pdf(String[][] pages) {
    int n = 3 + 2 * pages.length;
    String[] obj = new String[n + 1];
    StringBuilder kids = new StringBuilder();
    for (int i = 0; i < pages.length; i++) {
      int page = 4 + 2 * i;
      kids.append(page).append(" 0 R ");
      StringBuilder s = new StringBuilder("BT /F1 14 Tf 16 TL 72 740 Td\n");
      for (String line : pages[i]) s.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
      s.append("ET");
      obj[page] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (page + 1) + " 0 R >>";
      obj[page + 1] = "<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream";
    }
    obj[1] = "<< /Type /Catalog /Pages 2 0 R >>";
    obj[2] = "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.length + " >>";
    obj[3] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>";
    StringBuilder b = new StringBuilder("%PDF-1.4\n");
    int[] at = new int[n + 1];
    for (int i = 1; i <= n; i++) { at[i] = b.length(); b.append(i).append(" 0 obj\n").append(obj[i]).append("\nendobj\n"); }
    int xref = b.length();
    b.append("xref\n0 ").append(n + 1).append("\n0000000000 65535 f \n");
    for (int i = 1; i <= n; i++) b.append(String.format("%010d 00000 n \n", at[i]));
    b.append("trailer\n<< /Size ").append(n + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
    return b.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
  }
}
