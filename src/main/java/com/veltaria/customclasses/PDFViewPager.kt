package com.veltaria.customclasses

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The pager of fragment_pdf_view; PdfViewFragment gives it a PDFPagerAdapter.
 */
class PDFViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
