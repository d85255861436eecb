/*
 * Pages follow a fixed order of calls: startPage opens one page and records its info and canvas,
 * finishPage closes it, and at most one page is open at a time, tracked by current. The infos and
 * canvases lists grow together, one entry per started page, so their indexes match. writeTo
 * replays the kept canvases in start order into one PDF and refuses to run while a page is open.
 */
package com.soldarel.go;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the platform's PDF writer (android.graphics.pdf.PdfDocument), whose native part Robolectric, the app's
 * host here, does not have. Each page's canvas draws into a bitmap (at twice the page's resolution) and keeps every text
 * it is asked to draw, with its place; writeTo writes a PDF (with iText) whose pages show the bitmaps and hold the texts
 * as a layer of invisible text over them, so a PDF reader shows the page and finds and copies its texts.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * Bitmap pixels per page unit: a 595 by 842 page gets a 1190 by 1684 bitmap, and keep divides
     * mapped coordinates by it to return to page units.
     */
    private static final int SCALE = 2;

    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    private final List<PageCanvas> canvases = new ArrayList<>();
    private PageCanvas current;

    /**
     * Empty, so making a document sets up nothing beyond this shadow's own fields.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        // A second startPage without finishPage fails here, before any canvas is kept, so the
        // lists stay as they were.
        if (current != null) {
            throw new IllegalStateException("Previous page not finished!");
        }
        current = new PageCanvas(pageInfo.getPageWidth(), pageInfo.getPageHeight());
        try {
            // Page's constructor is not public, so it is reached by reflection and given the
            // recording canvas, which the app then draws on through getCanvas; the page is kept in
            // the lists only once this succeeds.
            Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
            page.setAccessible(true);
            PdfDocument.Page started = page.newInstance(current, pageInfo);
            infos.add(pageInfo);
            canvases.add(current);
            return started;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // The identity check rejects a page from another document and a page already finished,
        // since current is null after finishPage.
        if (page.getCanvas() != current) {
            throw new IllegalStateException("invalid page");
        }
        current = null;
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        // A copy, so a caller changing the list leaves the kept pages as they are.
        return new ArrayList<>(infos);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        if (current != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        Document pdf = new Document();
        try {
            PdfWriter writer = PdfWriter.getInstance(pdf, out);
            // The caller's stream stays open after pdf.close(), so the caller owns closing it;
            // hence the flush at the end.
            writer.setCloseStream(false);
            BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
            for (int i = 0; i < canvases.size(); i++) {
                PageCanvas page = canvases.get(i);
                // The size is set before open or newPage because iText applies it to the page
                // those begin, so pages of different sizes each get their own.
                pdf.setPageSize(new Rectangle(page.width, page.height));
                if (i == 0) {
                    pdf.open();
                } else {
                    pdf.newPage();
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                page.bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                Image image = Image.getInstance(png.toByteArray());
                // The double-resolution bitmap is shrunk to the page's size and placed at the
                // origin, so it covers the whole page.
                image.scaleAbsolute(page.width, page.height);
                image.setAbsolutePosition(0, 0);
                PdfContentByte content = writer.getDirectContent();
                content.addImage(image);
                content.beginText();
                // Invisible rendering puts no ink on the page, but the texts stay selectable and
                // searchable over the picture.
                content.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_INVISIBLE);
                for (Text text : page.texts) {
                    content.setFontAndSize(font, text.size);
                    // The PDF's y axis runs up from the bottom while the canvas's runs down, so a
                    // baseline at y 100 on an 842-high page goes to 742.
                    content.showTextAligned(text.align, text.text, text.x, page.height - text.y, 0);
                }
                content.endText();
            }
            pdf.close();
        } catch (com.lowagie.text.DocumentException e) {
            throw new IOException(e);
        }
        out.flush();
    }

    @Implementation
    protected void close() {
    }

    /**
     * One drawn text run in page units: its anchor point, font size and alignment as an iText
     * Element constant.
     */
    private static final class Text {
        final String text;
        final float x;
        final float y;
        final float size;
        final int align;

        Text(String text, float x, float y, float size, int align) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.size = size;
            this.align = align;
        }
    }

    /** A page's canvas: draws into its bitmap and keeps the texts drawn, in page coordinates. */
    private static final class PageCanvas extends Canvas {
        final int width;
        final int height;
        final Bitmap bitmap;
        final List<Text> texts = new ArrayList<>();

        PageCanvas(int width, int height) {
            this(width, height, Bitmap.createBitmap(width * SCALE, height * SCALE, Bitmap.Config.ARGB_8888));
        }

        private PageCanvas(int width, int height, Bitmap bitmap) {
            super(bitmap);
            this.width = width;
            this.height = height;
            this.bitmap = bitmap;
            // Areas the app never draws on come out white, as on paper, instead of transparent.
            bitmap.eraseColor(0xffffffff);
            // The app draws in page units while the bitmap fills at SCALE.
            scale(SCALE, SCALE);
        }

        private void keep(CharSequence text, float x, float y, Paint paint) {
            // Runs of only whitespace are skipped, as they add nothing to find or copy.
            if (text.toString().trim().isEmpty()) {
                return;
            }
            // The matrix holds the SCALE and any transform the app applied, so after scale 2 and
            // translate 10, x 20 maps to 60 bitmap pixels and keep stores 30.
            Matrix matrix = getMatrix();
            float[] point = {x, y};
            matrix.mapPoints(point);
            int align = paint.getTextAlign() == Paint.Align.CENTER ? Element.ALIGN_CENTER
                    : paint.getTextAlign() == Paint.Align.RIGHT ? Element.ALIGN_RIGHT : Element.ALIGN_LEFT;
            // mapRadius scales the text size by the canvas's current scale; rotation is not kept.
            texts.add(new Text(text.toString(), point[0] / SCALE, point[1] / SCALE, matrix.mapRadius(paint.getTextSize()) / SCALE, align));
        }

        /**
         * Each drawText and drawTextRun override records the run before drawing it, so the bitmap
         * and the text layer show the same texts.
         */
        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            keep(new String(text, index, count), x, y, paint);
            super.drawText(text, index, count, x, y, paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            keep(text, x, y, paint);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            keep(text.substring(start, end), x, y, paint);
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            keep(text.subSequence(start, end), x, y, paint);
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
            keep(new String(text, index, count), x, y, paint);
            super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
            keep(text.subSequence(start, end), x, y, paint);
            super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
        }
    }
}
