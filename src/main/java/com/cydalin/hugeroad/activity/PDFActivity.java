/*
 * Downloads the PDF named by the intent's "url" extra and shows it in a PDFView, with a back
 * button that finishes the screen. A progress dialog that cannot be cancelled tracks the download.
 * On success the file loads from page 0 with spacing 10 and the dialog closes. On failure the
 * dialog closes, the activity finishes and a toast appears.
 */
package com.cydalin.hugeroad.activity;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.OnDownloadListener;
import com.cydalin.hugeroad.R;
import com.cydalin.hugeroad.statusbar.StatusBarUtils;

import java.io.File;

public class PDFActivity extends AppCompatActivity {

    private PDFView mPdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarUtils.setDarkMode(getWindow());
        setContentView(R.layout.activity_pdf);
        // A missing extra gives null, which is passed straight to the download.
        String pdfUrl = getIntent().getStringExtra("url");
        findViewById(R.id.left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPdfView = findViewById(R.id.pdfView);
        mPdfView.setBackgroundColor(Color.LTGRAY);
        downloadPDF(pdfUrl);
    }

    /**
     * 下载PDF文件
     */
    private void downloadPDF(String pdfUrl) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("请稍候");
        progressDialog.setMessage("加载中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The target is always PDF/p.pdf, under external storage when it is mounted and under the
        // app's files directory otherwise; for example, with no mounted storage it is
        // filesDir/PDF/p.pdf.
        HttpRequest.DOWNLOAD(PDFActivity.this, pdfUrl, Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? new File(new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "PDF"), "p.pdf") : new File(new File(getApplicationContext().getFilesDir().getAbsolutePath(), "PDF"), "p.pdf"), new OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                mPdfView.fromFile(file)
                        .defaultPage(0)
                        .onPageChange(new OnPageChangeListener() {
                            @Override
                            public void onPageChanged(int pageIndex, int pageCount) {
                            }
                        })
                        .enableAnnotationRendering(true)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                            }
                        })
                        .spacing(10)
                        .onPageError(new OnPageErrorListener() {
                            @Override
                            public void onPageError(int page, Throwable t) {
                            }
                        })
                        .load();
                // The dialog closes once load() has been called, not when loadComplete fires; the
                // page-change, load and error listeners are empty.
                progressDialog.dismiss();
            }

            @Override
            public void onDownloading(int progress) {
                // The progress value is passed straight to the dialog, whose maximum is left at
                // its default.
                progressDialog.setProgress(progress);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                progressDialog.dismiss();
                PDFActivity.this.finish();
                Toast.makeText(PDFActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
