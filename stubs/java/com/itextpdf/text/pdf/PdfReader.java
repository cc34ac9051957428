// Stand-in for iText's com.itextpdf.text.pdf.PdfReader: OpenPDF's PdfReader (numberOfPages, close) under this name.
package com.itextpdf.text.pdf;

import java.io.IOException;

public class PdfReader extends com.lowagie.text.pdf.PdfReader {
    public static boolean debugmode;

    public PdfReader(String filename) throws IOException {
        super(filename);
    }
}
