/*
 * Holds one barcode message made of an optional header, title, description and raw value strings,
 * and four lists: points, corners, bounding boxes and formats. The static initializer builds a
 * single default instance, hands it to b1.y, and getDefaultInstance returns that same object every
 * time. E is a numbered dispatch that reads or records the initialization flag, or returns a fresh
 * message, a MessageBuilder, the default instance or b1.v's result. The getters return the stored
 * fields directly, with no copying.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.b1;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.q;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.s;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.v;

import java.util.List;

public final class BarcodeProtoMessage extends b1 implements BarcodeProtoMessageOrBuilder {
    static final BarcodeProtoMessage DEFAULT_INSTANCE;
    private int bitField;
    private byte memoizedIsInitialized;
    private s header;
    private String title_;
    private String description_;
    private ProtoList points_;
    private ProtoList corners_;
    private ProtoList boundingBoxes_;
    private ProtoList formats_;
    private String rawValue_;

    /**
     * Every string starts as "" and every list comes from b1.s(), so the getters never return null
     * for these fields. The flag starts at 2.
     */
    private BarcodeProtoMessage() {
        this.memoizedIsInitialized = 2;
        this.title_ = "";
        this.description_ = "";
        this.points_ = b1.s();
        this.corners_ = b1.s();
        this.boundingBoxes_ = b1.s();
        this.formats_ = b1.s();
        this.rawValue_ = "";
    }

    @Override
    protected final Object E(int i, Object obj, Object obj2) {
        // The selector is shifted down by one, so passing 1 reads the flag, 3 gets b1.v's result,
        // 4 a new message, 5 a builder and 6 the default instance.
        int i2 = i - 1;
        if (i2 == 0) {
            return this.memoizedIsInitialized;
        }
        if (i2 == 2) {
            Object[] objArr = {"", "", "", "", "", v.class, "", FormatProtoMessage.class, "", "", q.class, ""};
            return b1.v(DEFAULT_INSTANCE, "", objArr);
        }
        if (i2 == 3) {
            return new BarcodeProtoMessage();
        }
        if (i2 == 4) {
            return new MessageBuilder(null);
        }
        if (i2 == 5) {
            return DEFAULT_INSTANCE;
        }
        // Any unmatched selector, for example 2, lands here: the flag becomes 1 for a non-null obj
        // and 0 for null, and null is returned.
        this.memoizedIsInitialized = (byte) (obj == null ? 0 : 1);
        return null;
    }

    static {
        BarcodeProtoMessage instance = new BarcodeProtoMessage();
        DEFAULT_INSTANCE = instance;
        b1.y(BarcodeProtoMessage.class, instance);
    }

    public final s getHeader() {
        s defaultInstance = this.header;
        // When header was never set, the value from s.G() is returned instead of null.
        return defaultInstance == null ? s.G() : defaultInstance;
    }

    public final String getTitle() {
        return this.title_;
    }

    public final String getDescription() {
        return this.description_;
    }

    public final List getFormats() {
        return this.formats_;
    }

    public final List getCorners() {
        return this.corners_;
    }

    public final List getPoints() {
        return this.points_;
    }

    public final List getBoundingBoxes() {
        return this.boundingBoxes_;
    }

    public static BarcodeProtoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
