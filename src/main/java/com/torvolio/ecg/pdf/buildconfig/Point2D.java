package com.torvolio.ecg.pdf.buildconfig;

import com.google.zxing.common.detector.MathUtils;

public class Point2D {

    /**
     * X coordinate
     */
    private final float x;

    /**
     * Y coordinate
     */
    private final float y;

    /**
     * Creates a <code>Point2D</code> object with the given coordinates.
     */
    public Point2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns the X coordinate of this <code>Point2D</code> in float
     * precision.
     *
     * @return the X coordinate of this <code>Point2D</code>.
     */
    public final float getX() {
        return x;
    }

    /**
     * Returns the Y coordinate of this <code>Point2D</code> in float
     * precision.
     *
     * @return the Y coordinate of this <code>Point2D</code>.
     */
    public final float getY() {
        return y;
    }

    /**
     * Cross product of the vectors p2->p3 and p2->p1.
     */
    private static float crossProduct(Point2D p1, Point2D p2, Point2D p3) {
        // Zero when the three points are collinear; the sign tells which side of the line through
        // p2 and p3 the point p1 lies on.
        return (p1.y - p2.y) * (p3.x - p2.x) - (p1.x - p2.x) * (p3.y - p2.y);
    }

    /**
     * Orders a set of three points, so that the cross product
     * is not negative and the vertex with largest angle is placed in
     * index 1. The method relies on the assumption that the largest
     * side is opposite the vertex with the largest angle.
     *
     * @param points a set of three points composing a triangle
     */
    public static void orderTriangle(Point2D[] points) {
        // Expects at least three elements and reorders the array in place. Ties in side length go
        // to the earlier branch, since the tests use >=.
        Point2D a, b, c;
        float dist01 = distance(points[0], points[1]);
        float dist12 = distance(points[1], points[2]);
        float dist02 = distance(points[0], points[2]);

        if (dist12 >= dist01 && dist12 >= dist02) {
            a = points[0];
            b = points[1];
            c = points[2];
        } else if (dist02 >= dist12 && dist02 >= dist01) {
            a = points[1];
            b = points[0];
            c = points[2];
        } else {
            a = points[2];
            b = points[0];
            c = points[1];
        }

        // Worked case: for (0,0),(4,0),(0,3), side 1-2 is longest, so a=(0,0). cross(b,a,c) is
        // -12, so b and c swap, giving [(0,3),(0,0),(4,0)] with cross product 12.
        if (crossProduct(b, a, c) < 0) {
            Point2D tmp = b;
            b = c;
            c = tmp;
        }
        points[0] = b;
        points[1] = a;
        points[2] = c;
    }

    /**
     * Determines whether or not two 2D points are equal.
     * Two instances of {@code Point2D} are equal if the values of their
     * {@code x}, {@code y} member fields, representing
     * their position in the coordinate space, are the same.
     *
     * @param obj an object to be compared with this {@code Point2D}
     * @return {@code true} if the object to be compared is
     * an instance of {@code Point2D} and has
     * the same values; {@code false} otherwise.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Point2D) {
            Point2D p2d = (Point2D) obj;
            // Exact float comparison with no tolerance, so points that differ only by rounding are
            // unequal.
            return (x == p2d.x) && (y == p2d.y);
        }
        return false;
    }

    /**
     * Returns the distance between two points.
     *
     * @param p1 the first point
     * @param p2 the second point
     * @return the distance between {@code p1} and {@code p2}.
     */
    public static float distance(Point2D p1, Point2D p2) {
        return MathUtils.distance(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * Returns a string representation of this {@code Point2D}.
     *
     * @return a string representation of this {@code Point2D}.
     */
    @Override
    public final String toString() {
        return "(" + x + "," + y + ")";
    }

    /**
     * Returns hashcode for {@code Point2D}.
     *
     * @return a hash code for this {@code Point2D}.
     */
    @Override
    public final int hashCode() {
        // The multiply and add may overflow; the int result wraps around, as Java int arithmetic
        // does.
        return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
    }
}
