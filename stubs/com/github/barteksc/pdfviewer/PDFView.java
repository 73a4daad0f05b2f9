// Stand-in for the PDF viewer's PDFView: a plain View (it draws nothing) that checks the file is a PDF,
// counts its pages, opens on the default page and reports to the listeners.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private int pageCount, currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageChangeListener pageChange;
        private OnLoadCompleteListener loadComplete;
        private OnPageErrorListener pageError;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) { defaultPage = page; return this; }

        public Configurator onPageChange(OnPageChangeListener l) { pageChange = l; return this; }

        /**
         * The flag is ignored here, while the library renders annotations when it is on.
         */
        public Configurator enableAnnotationRendering(boolean on) { return this; }

        public Configurator onLoad(OnLoadCompleteListener l) { loadComplete = l; return this; }

        /**
         * The value is ignored here, while the library puts this many dp between pages.
         */
        public Configurator spacing(int dp) { return this; }

        public Configurator onPageError(OnPageErrorListener l) { pageError = l; return this; }

        /**
         * This runs at once and draws nothing, while the library decodes the file with PdfiumCore
         * in the background and renders the pages.
         */
        public void load() {
            try {
                String s = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                if (!s.startsWith("%PDF")) throw new IOException("not a PDF: " + file);
                int n = 0;
                for (Matcher m = Pattern.compile("/Type\\s*/Page(?!s)").matcher(s); m.find(); ) n++;
                pageCount = Math.max(n, 1);
                if (loadComplete != null) loadComplete.loadComplete(pageCount);
                currentPage = Math.min(defaultPage, pageCount - 1);
                if (pageChange != null) pageChange.onPageChanged(currentPage, pageCount);
            } catch (IOException e) {
                pageCount = 0;
                if (pageError != null) pageError.onPageError(0, e);
            }
        }
    }
}
