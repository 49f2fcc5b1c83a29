/*
 * A recognized block of text built from lines taken out of a SparseArray. Its text joins the
 * lines' text with newlines. Its corner points enclose all line boxes in the first line's rotated
 * frame, and its language is the one chosen across the lines. Its components wrap each line in a
 * TextLineElement. Corner points, bounding box, language and the component list are each computed
 * on first request and then kept in fields.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;

import androidx.annotation.RecentlyNonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class TextBlock implements TextComponent {
    private Point[] corners;
    private Rect boundingBox;
    private List<TextLineElement> elements;
    private TextLine[] lines;
    private String text;

    /**
     * valueAt walks the array by index, and SparseArray keeps indices in ascending key order, so
     * lines follow their keys rather than insertion order.
     */
    TextBlock(SparseArray<TextLine> lineSparseArray) {
        lines = new TextLine[lineSparseArray.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lineSparseArray.valueAt(i);
        }
    }

    @Override
    @RecentlyNonNull
    public String getValue() {
        if (lines.length == 0) {
            return "";
        }
        // Lines "AB" and "CD" give "AB\nCD"; no trailing newline is added.
        StringBuilder blockText = new StringBuilder(lines[0].text);
        for (int i = 1; i < lines.length; i++) {
            blockText.append("\n").append(lines[i].text);
        }
        return blockText.toString();
    }

    @Override
    @RecentlyNonNull
    public Rect getBoundingBox() {
        // BoundingBoxCalculator computes the box from this block once, and later calls reuse it.
        if (boundingBox == null) {
            boundingBox = BoundingBoxCalculator.calculate(this);
        }
        return boundingBox;
    }

    // Each line's box is rotated into the first line's frame, the extent is taken there
    // and then rotated back and moved to the first line's origin.
    @Override
    @RecentlyNonNull
    public Point[] getCornerPoints() {
        if (corners == null) {
            if (lines.length == 0) {
                corners = new Point[0];
            } else {
                // The min and max start at opposite extremes so the first corner examined sets all
                // four.
                int xMin = Integer.MAX_VALUE;
                int yMin = Integer.MAX_VALUE;
                int xMax = Integer.MIN_VALUE;
                int yMax = Integer.MIN_VALUE;
                for (int i = 0; i < lines.length; i++) {
                    BoundingBoxInfo boxInfo = lines[i].box;
                    int left = boxInfo.left;
                    int top = boxInfo.top;
                    BoundingBoxInfo firstBoxInfo = lines[0].box;
                    // Each line's top-left corner is shifted so the first line's origin sits at
                    // 0,0, then rotated by minus the first line's angle. Width and height are
                    // added in that frame, so every line is treated as having the first line's
                    // angle. At angle 0, with the first line at (10,20), a 100x20 line at (10,50)
                    // spans (0,30) to (100,50).
                    int xOffset = -firstBoxInfo.left;
                    int yOffset = -firstBoxInfo.top;
                    double sin = Math.sin(Math.toRadians(firstBoxInfo.angle));
                    double cos = Math.cos(Math.toRadians(firstBoxInfo.angle));
                    Point[] pointsOfBox = new Point[4];
                    pointsOfBox[0] = new Point(left, top);
                    pointsOfBox[0].offset(xOffset, yOffset);
                    int x1 = (int) (pointsOfBox[0].x * cos + pointsOfBox[0].y * sin);
                    int y1 = (int) (-pointsOfBox[0].x * sin + pointsOfBox[0].y * cos);
                    pointsOfBox[0].x = x1;
                    pointsOfBox[0].y = y1;
                    pointsOfBox[1] = new Point(boxInfo.width + x1, y1);
                    pointsOfBox[2] = new Point(boxInfo.width + x1, boxInfo.height + y1);
                    pointsOfBox[3] = new Point(x1, boxInfo.height + y1);
                    for (int j = 0; j < 4; j++) {
                        Point eachPoint = pointsOfBox[j];
                        xMin = Math.min(xMin, eachPoint.x);
                        xMax = Math.max(xMax, eachPoint.x);
                        yMin = Math.min(yMin, eachPoint.y);
                        yMax = Math.max(yMax, eachPoint.y);
                    }
                }
                BoundingBoxInfo firstBoxInfo = lines[0].box;
                int left = firstBoxInfo.left;
                int top = firstBoxInfo.top;
                double sin = Math.sin(Math.toRadians(firstBoxInfo.angle));
                double cos = Math.cos(Math.toRadians(firstBoxInfo.angle));
                // The rotation below uses the opposite sign of sin from the loop above, so the
                // extent box is turned back into image orientation and then moved by the first
                // line's left and top. The int casts truncate toward zero, so corners can differ
                // by a pixel from the exact values.
                corners = new Point[]{new Point(xMin, yMin), new Point(xMax, yMin), new Point(xMax, yMax), new Point(xMin, yMax)};
                for (int i = 0; i < 4; i++) {
                    int xx = (int) (corners[i].x * cos - corners[i].y * sin);
                    int yy = (int) (corners[i].x * sin + corners[i].y * cos);
                    corners[i].x = xx;
                    corners[i].y = yy;
                    corners[i].offset(left, top);
                }
            }
        }
        return corners;
    }

    @Override
    @RecentlyNonNull
    public String getLanguage() {
        if (text != null) {
            return text;
        }
        // Counts how many lines report each language. A null language is counted under the null
        // key like any other value.
        Map<String, Integer> languageOccurrences = new HashMap<>();
        for (int i = 0; i < lines.length; i++) {
            int occurrenceCount = languageOccurrences.containsKey(lines[i].language)
                    ? languageOccurrences.get(lines[i].language)
                    : 0;
            languageOccurrences.put(lines[i].language, ++occurrenceCount);
        }
        // The map is empty only when there are no lines.
        if (languageOccurrences.isEmpty()) {
            text = "";
            return text;
        }
        // The language with the highest count is chosen by FrequencyComparator. How ties resolve
        // depends on that comparator and on HashMap iteration order.
        Entry<String, Integer> languageWithMaxOccurrences =
                Collections.max(languageOccurrences.entrySet(), new FrequencyComparator(this));
        text = languageWithMaxOccurrences.getKey();
        // A null or empty winner is stored as "", so the method never returns null and the cache
        // check at the top sees a non-null value next time.
        if (text == null || text.isEmpty()) {
            text = "";
        }
        return text;
    }

    @Override
    @RecentlyNonNull
    public List<? extends TextComponent> getComponents() {
        // With no lines, a fresh empty list is returned on every call and nothing is cached.
        if (lines.length == 0) {
            return new ArrayList<>(0);
        }
        if (elements == null) {
            elements = new ArrayList<>(lines.length);
            for (TextLine line : lines) {
                elements.add(new TextLineElement(line));
            }
        }
        return elements;
    }
}
