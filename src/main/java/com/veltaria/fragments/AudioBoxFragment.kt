package com.veltaria.fragments

import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import com.veltaria.R
import com.veltaria.constants.ConstantValue
import com.veltaria.customclasses.MyApplication
import com.veltaria.utils.SessionManagement
import java.io.File
import java.io.IOException
import java.util.HashMap


class AudioBoxFragment : Fragment(), TextToSpeech.OnInitListener {
    lateinit var sessionManagement: SessionManagement
    // Numbers the audio files of the lines, so that no line overwrites another's.
    private var audioPart = 0


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_audio_box, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManagement = SessionManagement(activity!!.applicationContext)

        // Off the main thread, so that a long PDF does not freeze the screen.
        Thread { initDefine() }.start()
    }


    // Extracts the text of each PDF page and converts it to audio
    private fun initDefine(){
        try {

            val file = File(ConstantValue.PDFPATH.replace("file:///", "", false))
            val pdfReader = PdfReader(file.absolutePath)

            var startpage = 1

            // iText page numbers start at 1, and the inclusive range covers the last page.
            for (i in startpage..pdfReader.numberOfPages) {
                val sb = StringBuilder()
                var pageText = PdfTextExtractor.getTextFromPage(pdfReader, i)
                // Removes spaces and control characters at both ends.
                pageText = pageText.trim { it <= ' ' }
                sb.append(pageText)
                sb.append("\n")
                // The mp3 names come from the PDF's name.
                makeAudioFile(sb.toString(), file)

            }
            pdfReader.close()
        } catch (localException: Exception) {
            println(localException)
        }

    }


    @Throws(IOException::class)
    fun makeAudioFile(textToConvert: String, pdfFile: File) {

        // Throws if the fragment is detached, because context is null then.
        val location = context!!.filesDir.toString() + "/" + "Audio File"
        val audioFolder = File(location)
        if (!audioFolder.exists()) {
            audioFolder.mkdir()
        }

        val mp3file = File(audioFolder.absolutePath + File.separator + pdfFile.nameWithoutExtension + ".mp3")
        if (!mp3file.exists()) {
            mp3file.createNewFile()
        }


        // One synthesis per line, each into its own numbered file; the line text also serves as
        // its utterance id.
        val arrData = textToConvert.split("\n")
        for (data in arrData) {

            val map = HashMap<String, String>()
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, data)

            // Returns a queue status code, not audio; the toast shows that code.
            val lineFile = File(audioFolder, mp3file.nameWithoutExtension + "_" + (++audioPart) + ".mp3")
            val result = MyApplication.textToSpeech.synthesizeToFile(data, map, lineFile.absolutePath)
            activity?.runOnUiThread { Toast.makeText(context, result.toString() + "", Toast.LENGTH_SHORT).show() }
        }

    }

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // Success clears the shared PDFPATH.
            ConstantValue.PDFPATH = ""
        } else if (status == TextToSpeech.ERROR) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show()
        }
    }
}
