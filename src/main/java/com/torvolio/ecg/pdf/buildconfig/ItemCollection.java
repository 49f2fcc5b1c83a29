/*
 * An Item that can take further Items through a boolean-returning add.
 */
package com.torvolio.ecg.pdf.buildconfig;

public interface ItemCollection extends Item {

    boolean add(Item interv);

}
