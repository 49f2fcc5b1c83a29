/*
 * An empty final class: no fields or methods, and it cannot be subclassed.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class MetricResult {
}
