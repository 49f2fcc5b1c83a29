/*
 * Read-only view of a message holding items, offering indexed access, a count, the full list and a
 * capacity.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.List;

public interface ItemCollection2 extends MessageLite {

    ItemCollection.Item getItemAt(int index);

    int getSize();

    List<ItemCollection.Item> getItems();

    int getCapacity();
}
