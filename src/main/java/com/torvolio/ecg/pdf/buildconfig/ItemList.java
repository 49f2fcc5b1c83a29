/*
 * Raw List extended with methods to add a zzht item, read the items or one element by position,
 * and copy the list.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.gms.internal.vision.zzht;

import java.util.List;

public interface ItemList extends List{
    void addItem(zzht item);

    List<?> getItems();

    ItemList copy();

    Object getElement(int pos);
}
