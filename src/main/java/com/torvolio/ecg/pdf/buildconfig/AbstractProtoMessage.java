/*
 * Abstract base for ProtoMessage types that makes serialization, builder creation, cloning,
 * unknown-field access and default-instance lookup final, so subclasses supply only the remaining
 * ProtoMessage members.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzdb;

import java.io.IOException;

/**
 * Declared abstract, so only subclasses are ever instantiated.
 */
public abstract class AbstractProtoMessage implements ProtoMessage
{

	@Override
	public final void writeTo(com.google.android.gms.internal.mlkit_vision_barcode_bundled.k0 output) throws IOException
	{
		throw null;
	}

	@Override
	public final ProtoMessageBuilder toBuilder()
	{
		throw null;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		throw null;
	}

	@Override
	public final ProtoMessageBuilder newBuilderForType()
	{
		throw null;
	}

	@Override
	public final zzdb getUnknownFields()
	{
		throw null;
	}

	@Override
	public final ProtoMessage getDefaultInstanceForType()
	{
		throw null;
	}
}
