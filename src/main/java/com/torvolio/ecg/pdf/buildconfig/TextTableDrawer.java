/*
 * Lays out rows of text as a table on a canvas and returns the far corner (x + tableWidth, y +
 * height) of the area used. On the first call, a wraps the second cell of each row flagged by e
 * through wrapText and rewrites that row's b, c and d arrays in place; rowsWrapped stops later
 * calls from wrapping again. Only rows whose a is zero add lines to the height, while rows with a
 * nonzero a sit beside the preceding row at x offset a. A null canvas gives the size without
 * drawing. The setters configure layout and fonts before a runs.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.ArrayList;
import java.util.List;

public class TextTableDrawer implements cg6 {
    private final List<wn6> rows;
    private float x;
    private float y;
    private float firstColumnWidth = 8;
    private float otherColumnWidth = 10;
    private float tableWidth = 500;
    private float lineHeight = 12;
    private int firstColumnAlign = 0;
    private int otherColumnAlign = 255;
    private oo6 headerFont;
    private oo6 bodyFont;

    public TextTableDrawer(List<wn6> rows) {
        this.rows = rows;
    }

    private int totalRows;
    private boolean rowsWrapped;

    /**
     * Splits row at each \n or \r\n, keeping empty trailing pieces, and returns first followed by
     * the resulting lines. A piece whose font.c is below rowLen is kept whole. Otherwise
     * characters are added until font.c of the partial line exceeds rowLen minus font.c of three
     * spaces, and the text is cut at the last space before that point. For "ab cd" overflowing at
     * 'c' (i = 3), space backs up to 2, "ab" is emitted, the space is skipped and "cd" is scanned
     * from its start.
     */
    public static String[] wrapText(String first, String row, oo6 font, float rowLen) {
        String[] words = row.split("\\r?\\n", -1);

        int space = 0;
        List<String> allLines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (int j = 0; j < words.length; j++) {
            if (font.c(words[j]) < rowLen) {
                allLines.add(words[j]);
                continue;
            }
            String word = words[j];
            line.setLength(0);
            for (int i = 0; i < word.length(); i++) {
                line.append(word.charAt(i));
                if (font.c(line.toString()) > rowLen - font.c("   ")) {
                    space = i;
                    while (space > 0 && word.charAt(space) != ' ') {
                        space--;
                    }
                    // No space to break at: break where the line overflows
                    if (space == 0 && word.charAt(0) != ' ') {
                        // Using at least 1 keeps each cut non-empty, so an overflow on the first
                        // character still shortens the word and the loop ends.
                        space = Math.max(i, 1);
                    }
                    allLines.add(word.substring(0, space).trim());
                    line.setLength(0);
                    while (space < word.length() && word.charAt(space) == ' ') {
                        space++;
                    }
                    word = word.substring(space);
                    // -1 becomes 0 after the loop increment, restarting the scan on the remaining
                    // text.
                    i = -1;
                }
            }
            if (!word.equals("")) {
                allLines.add(word);
            }
        }

        String[] finalLines = new String[allLines.size() + 1];
        finalLines[0] = first;
        for (int i = 0; i < allLines.size(); i++) {
            finalLines[i + 1] = allLines.get(i);
        }
        return finalLines;
    }

    @Override
    public float[] a(fq6 canvas) throws Exception {
        // Reset on each call, since a can run more than once on the same rows.
        totalRows = 0;
        for (wn6 row : rows) {
            if (row.e && !rowsWrapped) {
                String first = row.b[0];
                String second = row.b[1];
                // row.b becomes {original first cell, wrapped lines...}; c and d get equal-length
                // copies so the drawing loop can index all three by line.
                row.b = wrapText(first, second, bodyFont, tableWidth);
                row.c = new String[row.b.length];
                row.d = new String[row.b.length];
                for (int i = 0; i < row.b.length; i++) {
                    row.c[i] = row.b[i];
                    row.d[i] = row.b[i];
                }
            }
            if (row.a == 0F) {
                totalRows += row.b.length;
            }
        }
        rowsWrapped = true;
        // With no counted lines, nothing is drawn and the start point is returned.
        if (totalRows == 0) {
            return new float[]{x, y};
        }

        float height = lineHeight * totalRows;
        ck6 tbox = new ck6();
        tbox.k(x, y);
        tbox.q(tableWidth, height);
        if (canvas != null) {
            tbox.a(canvas);
        }

        int maxRowsForPreviousCell = 1;
        float firstColumnOffsetY = 0;
        for (wn6 row : rows) {
            String[] rowText = row.b;

            if (row.a == 0F) {
                // Each zero-a row starts below all lines of the previous zero-a row, and the first
                // starts one lineHeight down; with rows of 3 and 2 lines, they start at lineHeight
                // and 4 × lineHeight.
                firstColumnOffsetY += lineHeight * maxRowsForPreviousCell;
                maxRowsForPreviousCell = row.b.length;
            }

            float columnOffsetY = firstColumnOffsetY;

            for (int i = 0; i < rowText.length; i++) {
                if (canvas == null) {
                    columnOffsetY += lineHeight;
                    continue;
                }
                // Index 0 is the header cell with its own font, width and alignment; every later
                // line uses the body settings.
                oo6 currentFont = i == 0 ? headerFont : bodyFont;
                float rowWidth = i == 0 ? firstColumnWidth : otherColumnWidth;
                int align = i == 0 ? firstColumnAlign : otherColumnAlign;
                la6 plc = new la6(currentFont, rowText[i])
                        .w(rowWidth)
                        .f(align);
                plc.i(tbox, row.a + currentFont.H, columnOffsetY - currentFont.H)
                        .y(i == 0 ? row.c[i] : row.c[i] + ",").r(i == 0 ? row.d[i] : row.d[i] + ",")
                        .a(canvas);

                // 最后补齐表格线
                if (i == rowText.length - 1) {
                    // After a row's last line, a zi6 from (0, 0) to (tableWidth, 0) is placed at
                    // that line's offset. Rows with nonzero a also get one from (0, -(n - 1) ×
                    // lineHeight) to (0, 0) at x offset a, spanning their n lines.
                    zi6 line = new zi6(0F, 0F, tableWidth, 0F);
                    line.j(tbox, 0F, columnOffsetY).a(canvas);
                    if (row.a != 0F) {
                        line = new zi6(0F, -(rowText.length - 1) * lineHeight, 0F, 0F);
                        line.j(tbox, row.a, columnOffsetY).a(canvas);
                    }
                }
                columnOffsetY += lineHeight;

            }
        }

        return new float[]{x + tableWidth, y + height};
    }

    @Override
    public void b(float startX, float startY) {
        setPosition(startX, startY);
    }

    public void setLocation(double startX, double endY) {
        setPosition(startX, endY);
    }

    public TextTableDrawer setOtherColumnWidth(float width) {
        otherColumnWidth = width;
        return this;
    }

    public TextTableDrawer setBodyFont(oo6 font) {
        bodyFont = font;
        return this;
    }

    public TextTableDrawer setHeaderFont(oo6 font) {
        headerFont = font;
        return this;
    }

    public TextTableDrawer setTableWidth(float width) {
        tableWidth = width;
        return this;
    }

    public TextTableDrawer setPosition(double x, double y) {
        return setPosition((float) x, (float) y);
    }

    public TextTableDrawer setPosition(float startX, float startY) {
        x = startX;
        y = startY;
        return this;
    }

    public TextTableDrawer setLineHeight(float height) {
        lineHeight = height;
        return this;
    }

    public TextTableDrawer setFirstColumnAlign(int align) {
        firstColumnAlign = align;
        return this;
    }

    public TextTableDrawer setFirstColumnWidth(float width) {
        firstColumnWidth = width;
        return this;
    }

    public TextTableDrawer setOtherColumnAlign(int align) {
        otherColumnAlign = align;
        return this;
    }

}
