// Stand-in for PDFViewPager's PDFPagerAdapter: one page view per page of the file (the count read
// with OpenPDF), each a placeholder TextView with its page number instead of the rendered page.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lowagie.text.pdf.PdfReader;

import java.io.IOException;

public class PDFPagerAdapter extends PagerAdapter {
    private final Context context;
    private final int pages;

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        int n = 0;
        try {
            PdfReader reader = new PdfReader(pdfPath);
            n = reader.getNumberOfPages();
            reader.close();
        } catch (IOException e) {
            Log.e("PDFPagerAdapter", "cannot read " + pdfPath, e);
        }
        pages = n;
    }

    @Override
    public int getCount() {
        return pages;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setText("Page " + (position + 1));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
