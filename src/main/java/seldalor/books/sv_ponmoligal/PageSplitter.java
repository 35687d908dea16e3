/*
 * Splits text into pages that each hold as many whole lines as fit a fixed height, by laying the
 * text out once with StaticLayout and cutting it at line starts. Every append call adds its pages
 * to one shared list in order, so joining the pages gives back the appended text.
 */
package seldalor.books.sv_ponmoligal;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

public class PageSplitter {

    private final int pageWidth;
    private final int pageHeight;
    private final float lineSpacingMultiplier;
    private final int lineSpacingExtra;
    /**
     * Grows across append calls and is returned itself by getPages, so a list already handed out
     * also shows later appends.
     */
    private final List<CharSequence> pages = new ArrayList<>();

    public PageSplitter(int pageWidth, int pageHeight, float lineSpacingMultiplier, int lineSpacingExtra) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        this.lineSpacingExtra = lineSpacingExtra;
    }

    public void append(String text, TextPaint textPaint) {
        // Lines break as a TextView of the page width breaks them; font padding is left out here
        // and on the page view, so every line keeps the same height wherever a page starts.
        StaticLayout layout = new StaticLayout(text, textPaint, pageWidth, Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier, lineSpacingExtra, false);
        int pageStartLine = 0;
        for (int line = 1; line < layout.getLineCount(); line++) {
            // A page takes whole lines while they fit; a line taller than a page stands alone.
            if (layout.getLineBottom(line) - layout.getLineTop(pageStartLine) > pageHeight) {
                pages.add(text.substring(layout.getLineStart(pageStartLine), layout.getLineStart(line)));
                pageStartLine = line;
            }
        }
        // The empty line after a closing '\n' makes no page of its own.
        if (layout.getLineStart(pageStartLine) < text.length() || pages.isEmpty()) {
            pages.add(text.substring(layout.getLineStart(pageStartLine)));
        }
    }

    public List<CharSequence> getPages() {
        return pages;
    }
}
