// Stand-in for the PDF viewer view (com.github.barteksc:android-pdf-viewer, not served by Maven
// Central). A plain view: it opens the file with iText to count its pages and draws the current page
// as a white sheet with its number and the file's name. Configurator's members carry the short
// names the app calls them by: g/C (swipe and related switches, kept but unused here), b (page to
// open at), o (loaded listener), q (page-change listener), j (load).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.itextpdf.text.pdf.PdfReader;

import java.io.File;

public class PDFView extends View {
    public interface OnLoadCompleteListener {
        void loadComplete(int nbPages);
    }

    public interface OnPageChangeListener {
        void onPageChanged(int page, int pageCount);
    }

    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File file;
    private int pageCount;
    private int page;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text.setColor(Color.DKGRAY);
        text.setTextSize(32f);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (file == null || pageCount == 0) {
            return;
        }
        int m = 24;
        Paint sheet = new Paint();
        sheet.setColor(Color.WHITE);
        canvas.drawRect(m, m, getWidth() - m, getHeight() - m, sheet);
        canvas.drawText(file.getName(), 2 * m, 3 * m, text);
        canvas.drawText((page + 1) + " / " + pageCount, 2 * m, 5 * m, text);
    }

    public class Configurator {
        private final File source;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;

        Configurator(File source) {
            this.source = source;
        }

        public Configurator g(boolean enabled) {
            return this;
        }

        public Configurator C(boolean enabled) {
            return this;
        }

        public Configurator b(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator o(OnLoadCompleteListener listener) {
            this.onLoad = listener;
            return this;
        }

        public Configurator q(OnPageChangeListener listener) {
            this.onPageChange = listener;
            return this;
        }

        public void j() {
            int pages;
            try {
                PdfReader reader = new PdfReader(source.getAbsolutePath());
                pages = reader.getNumberOfPages();
                reader.close();
            } catch (Exception e) {
                pages = 0;
            }
            file = source;
            pageCount = pages;
            page = Math.max(0, Math.min(defaultPage, pages - 1));
            invalidate();
            if (pages > 0) {
                if (onLoad != null) {
                    onLoad.loadComplete(pages);
                }
                if (onPageChange != null) {
                    onPageChange.onPageChanged(page, pages);
                }
            }
        }
    }
}
