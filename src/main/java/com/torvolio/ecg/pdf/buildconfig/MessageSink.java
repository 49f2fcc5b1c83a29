package com.torvolio.ecg.pdf.buildconfig;

/**
 * The BLE library's per-object log anchor: classes hold one and touch it where they trace; it
 * carries no state of its own.
 */
public class MessageSink {
}
