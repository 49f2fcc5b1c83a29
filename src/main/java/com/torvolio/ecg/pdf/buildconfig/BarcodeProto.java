/*
 * A protobuf message type with two sub-messages, a BarcodeHeader and a BarcodeBody, whose builders
 * come from one shared default instance. The static access methods store a sub-message and mark it
 * in the bitmask zzd. E answers numbered requests for a new message, a builder or the default
 * instance.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.b1;

public final class BarcodeProto extends b1<BarcodeProto, BarcodeProtoBuilder> implements MessageOrBuilder {
    final static BarcodeProto DEFAULT_INSTANCE;

    static {
        // The default instance is created and passed to b1.y when the class loads, before
        // newBuilder can use it.
        DEFAULT_INSTANCE = new BarcodeProto();
        b1.y(BarcodeProto.class, DEFAULT_INSTANCE);
    }

    // The protobuf runtime resolves these fields by name.
    int zzd;
    BarcodeHeader zze;
    BarcodeBody zzf;

    private BarcodeProto() {
    }

    public static BarcodeProtoBuilder newBuilder() {
        return (BarcodeProtoBuilder) DEFAULT_INSTANCE.j();
    }

    /**
     * header.getClass() throws NullPointerException on null before any field changes, so a null
     * header leaves the message as it was. Bit 1 of zzd marks the header and bit 2 marks the body,
     * so zzd is 3 after both setters.
     */
    static void access$23200(BarcodeProto message, BarcodeHeader header) {
        header.getClass();
        message.zze = header;
        message.zzd |= 1;
    }

    static void access$25100(BarcodeProto message, BarcodeBody body) {
        body.getClass();
        message.zzf = body;
        message.zzd |= 2;
    }

    @Override
    @NonNull
    protected final Object E(int methodToInvoke, @NonNull Object firstArg, @NonNull Object secondArg) {
        // The switch is on methodToInvoke - 1. A request of 1 yields the byte 1, 4 yields a new
        // empty message, 5 a new builder and 6 the default instance. A request of 2 and any
        // unlisted value return null.
        switch (methodToInvoke - 1) {
            case 0:
                return (byte) 1;
            case 2: {
                Object[] messageInfoObjects = new Object[]{"", "", ""};
                return b1.v(BarcodeProto.DEFAULT_INSTANCE, "", messageInfoObjects);
            }
            case 3: {
                return new BarcodeProto();
            }
            case 4: {
                return new BarcodeProtoBuilder(null);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            default: {
                return null;
            }
        }
    }
}
