package com.torvolio.ecg.pdf.buildconfig;

/**
 * Non-instantiable class.
 */
@ExportedAnnotation
public class StaticUtils
{
    /**
     * Private, and nothing in the class creates an instance.
     */
    private StaticUtils() {}
}
