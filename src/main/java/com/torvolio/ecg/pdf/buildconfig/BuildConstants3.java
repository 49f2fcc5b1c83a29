/*
 * An empty final class that declares no fields or methods.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class BuildConstants3
{
}
