// Stand-in for iText's SimpleTextExtractionStrategy: selects OpenPDF's plain text extraction in PdfTextExtractor.
package com.itextpdf.text.pdf.parser;

public class SimpleTextExtractionStrategy {
}
