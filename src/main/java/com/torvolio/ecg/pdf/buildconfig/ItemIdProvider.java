package com.torvolio.ecg.pdf.buildconfig;

public interface ItemIdProvider extends ItemProvider {

    /**
     * Returns the long id for the given item.
     */
    long getItemId(Object item);

}
