/*
 * A Joda-Time Converter that can also map an item to a long id.
 */
package com.torvolio.ecg.pdf.buildconfig;

import org.joda.time.convert.Converter;

public interface ItemIdProvider extends Converter {

    long getItemId(Object item);

}
