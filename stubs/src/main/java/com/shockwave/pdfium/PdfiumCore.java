/*
 * Stand-in for com.shockwave.pdfium.PdfiumCore of com.github.mhiew:pdfium-android, the renderer
 * behind android-pdf-viewer's PDFView, whose native pdfium library cannot load on the JVM. Only the
 * members android-pdf-viewer 3.2.0-beta.3 calls. Plain stand-in: it reads the page count and page
 * sizes from the PDF's page objects and "renders" each page as a white sheet with a thin grey
 * border (no text or images).
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {
    /** A4 in points, for pages without their own /MediaBox. */
    private static final Size A4 = new Size(595, 842);
    private static final Pattern OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    /** "/Type /Page", but not "/Type /Pages". */
    private static final Pattern PAGE_TYPE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");
    private static final String NUMBER = "\\s*([-+]?(?:\\d+\\.?\\d*|\\.\\d+))";
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[" + NUMBER + NUMBER + NUMBER + NUMBER + "\\s*\\]");

    public PdfiumCore(Context context) {
    }

    /**
     * Opens the document read from the file descriptor, which the document keeps until
     * closeDocument. The password is not used: password-protected files are refused.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // Not closed here: closing the stream would close the descriptor that fd still owns.
        byte[] bytes = new FileInputStream(fd.getFileDescriptor()).readAllBytes();
        return new PdfDocument(bytes, readPageSizes(bytes), fd);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(data, readPageSizes(data), null);
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.size();
    }

    /** The page's size in points. */
    public Size getPageSize(PdfDocument doc, int index) {
        return doc.pageSizes.get(index);
    }

    /** Returns a handle for the page (its index). */
    public long openPage(PdfDocument doc, int pageIndex) {
        if (pageIndex < 0 || pageIndex >= doc.pageSizes.size()) {
            throw new IndexOutOfBoundsException("page " + pageIndex + " of " + doc.pageSizes.size());
        }
        return pageIndex;
    }

    /**
     * Draws the page, placed at (startX, startY) with size drawSizeX x drawSizeY in bitmap pixels:
     * white with a thin grey border.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(startX, startY, startX + drawSizeX, startY + drawSizeY, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(startX + 0.5f, startY + 0.5f, startX + drawSizeX - 0.5f, startY + drawSizeY - 0.5f, paint);
    }

    /** The stand-in reads no outline: always empty. */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    /** The stand-in reads no annotations: always empty. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return new ArrayList<>();
    }

    /**
     * Maps a rectangle in page coordinates (points, origin at the bottom left) to the device area
     * where the page is drawn at (startX, startY) with size sizeX x sizeY. The viewer always passes
     * rotate 0.
     */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        Size page = doc.pageSizes.get(pageIndex);
        float scaleX = (float) sizeX / page.getWidth();
        float scaleY = (float) sizeY / page.getHeight();
        float left = startX + coords.left * scaleX;
        float right = startX + coords.right * scaleX;
        float top = startY + (page.getHeight() - coords.top) * scaleY;
        float bottom = startY + (page.getHeight() - coords.bottom) * scaleY;
        return new RectF(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
    }

    /** The stand-in reads no document information: every entry is empty. */
    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    /** Releases the file descriptor the document was read from, once. */
    public void closeDocument(PdfDocument doc) {
        ParcelFileDescriptor fd = doc.fileDescriptor;
        doc.fileDescriptor = null;
        if (fd != null) {
            try {
                fd.close();
            } catch (IOException ignored) {
                // already closed: nothing left to release
            }
        }
    }

    /**
     * One size per page object ("/Type /Page"), in file order: the object's /MediaBox where it has
     * one, else A4. Files without a "%PDF" header, encrypted files and files without page objects
     * are refused.
     */
    private static List<Size> readPageSizes(byte[] bytes) throws IOException {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.substring(0, Math.min(text.length(), 1024)).contains("%PDF")) {
            throw new IOException("File is not a PDF (no %PDF header)");
        }
        if (text.contains("/Encrypt")) {
            throw new IOException("Password required or incorrect password.");
        }
        List<Size> sizes = new ArrayList<>();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            String body = object.group(1);
            if (!PAGE_TYPE.matcher(body).find()) {
                continue;
            }
            Size size = A4;
            Matcher box = MEDIA_BOX.matcher(body);
            if (box.find()) {
                int width = Math.round(Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))));
                int height = Math.round(Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2))));
                if (width > 0 && height > 0) {
                    size = new Size(width, height);
                }
            }
            sizes.add(size);
        }
        if (sizes.isEmpty()) {
            throw new IOException("No pages found in the PDF");
        }
        return sizes;
    }
}
