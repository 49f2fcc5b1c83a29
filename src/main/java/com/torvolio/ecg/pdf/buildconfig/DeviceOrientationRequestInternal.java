/*
 * Carries a device orientation request, a list of device clients and an optional tag across a
 * Parcel. writeToParcel stores the three values under field ids 1, 2 and 3 inside one object
 * header, and CREATOR rebuilds instances through the annotated package-private constructor.
 * Equality compares all three values through Objects2.equal, while the hash uses the request
 * alone.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.util.VisibleForTesting;

import java.util.Collections;
import java.util.List;

/**
 * 设备方向请求内部
 * 封装设备方向请求、对应的客户端列表和标签。
 */
@SafeParcelable.Class(creator = "DeviceOrientationRequestInternalCreator")
public final class DeviceOrientationRequestInternal extends AbstractSafeParcelable {
    /**
     * Android reads this static CREATOR to turn a Parcel back into an instance; it is the creator
     * class named in the class annotation.
     */
    public static final Parcelable.Creator<DeviceOrientationRequestInternal> CREATOR = new DeviceOrientationRequestInternalCreator();
    /**
     * 默认设备方向请求
     */
    static final DeviceOrientationRequest defaultRequest = new DeviceOrientationRequest();
    /**
     * 空客户端列表
     */
    @VisibleForTesting
    static final List<DeviceClient> emptyClients = Collections.emptyList();
    /**
     * 设备方向请求
     */
    @SafeParcelable.Field(defaultValueUnchecked = "DeviceOrientationRequestInternal.DEFAULT_DEVICE_ORIENTATION_REQUEST", id = 1)
    private DeviceOrientationRequest request;
    /**
     * 设备客户端列表
     */
    @SafeParcelable.Field(defaultValueUnchecked = "DeviceOrientationRequestInternal.DEFAULT_CLIENTS", id = 2)
    private List<DeviceClient> clients;
    /**
     * 标识，可为 null
     */
    @Nullable
    @SafeParcelable.Field(defaultValueUnchecked = "null", id = 3)
    private String tag;

    /**
     * Each Param id ties its argument to the Field with the same id. The values are stored as
     * given, with no null check.
     */
    @SafeParcelable.Constructor
    DeviceOrientationRequestInternal(@SafeParcelable.Param(id = 1) DeviceOrientationRequest request, @SafeParcelable.Param(id = 2) List<DeviceClient> clients, @SafeParcelable.Param(id = 3) String tag) {
        this.request = request;
        this.clients = clients;
        this.tag = tag;
    }

    /**
     * 判断是否相等
     */
    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof DeviceOrientationRequestInternal)) {
            return false;
        }

        DeviceOrientationRequestInternal deviceOrientationRequestInternal = (DeviceOrientationRequestInternal) object;
        return Objects2.equal(this.request, deviceOrientationRequestInternal.request) && Objects2.equal(this.clients, deviceOrientationRequestInternal.clients) && Objects2.equal(this.tag, deviceOrientationRequestInternal.tag);
    }

    /**
     * hashcode
     */
    @Override
    public final int hashCode() {
        // Only request feeds the hash, so instances that differ only in clients or tag share a
        // hash code.
        return this.request.hashCode();
    }

    /**
     * 写入parcel
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The position from beginObjectHeader goes to finishObjectHeader after all three fields
        // are written, so any new field write belongs between the two calls and needs an id other
        // than 1, 2 or 3.
        int objHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, this.request, flags, false);
        SafeParcelWriter.writeTypedList(parcel, 2, this.clients, false);
        SafeParcelWriter.writeString(parcel, 3, this.tag, false);
        SafeParcelWriter.finishObjectHeader(parcel, objHeader);
    }
}
