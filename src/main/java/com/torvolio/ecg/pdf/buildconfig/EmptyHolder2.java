/*
 * Declares a final class with no fields, methods or constructors of its own.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class EmptyHolder2
{
}
