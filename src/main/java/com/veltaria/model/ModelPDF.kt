/*
 * Records a PDF file's name, path and date as serializable strings that start empty.
 */
package com.veltaria.model

import java.io.Serializable

class ModelPDF : Serializable {
    var pdfFileName = ""
    var pdfFilePath = ""
    var pdfFileDate = ""
}
