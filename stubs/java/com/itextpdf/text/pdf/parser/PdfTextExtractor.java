// Stand-in for iText's PdfTextExtractor: a page's text through OpenPDF's PdfTextExtractor.
package com.itextpdf.text.pdf.parser;

import com.itextpdf.text.pdf.PdfReader;

import java.io.IOException;

public final class PdfTextExtractor {
    private PdfTextExtractor() {
    }

    public static String getTextFromPage(PdfReader reader, int page) throws IOException {
        return new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(page);
    }

    /**
     * The strategy argument is ignored here, whereas in iText the strategy decides how the page's
     * text is gathered.
     */
    public static String getTextFromPage(PdfReader reader, int page, SimpleTextExtractionStrategy strategy)
            throws IOException {
        return getTextFromPage(reader, page);
    }
}
