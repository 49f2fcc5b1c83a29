/*
 * Empty final class used only as a type key; ProtoEncoderRegistry registers it with sk7.a.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class Placeholder {
}
