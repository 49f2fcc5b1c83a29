package com.torvolio.ecg.pdf.buildconfig;

/**
 * Holds an x and y float offset and an int flags field, all starting at zero.
 */
class Offset {
protected float offsetX = 0;
protected float offsetY = 0;
protected int flags = 0;
}
