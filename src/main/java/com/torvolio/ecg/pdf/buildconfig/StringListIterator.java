/*
 * A read-only ListIterator over the owning UnmodifiableStringList's items, starting at the given
 * index. Moving and querying the position are passed straight to the wrapped list iterator. add,
 * set and remove always throw UnsupportedOperationException, so the list can't be changed through
 * this iterator.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.ListIterator;

final class StringListIterator implements ListIterator {
   private ListIterator<String> iterator;
   private final int startIndex;
   private final UnmodifiableStringList owner;

   StringListIterator(UnmodifiableStringList list, int index) {
      this.owner = list;
      this.startIndex = index;
      // Under the List.listIterator contract, an index below 0 or past the list size throws
      // IndexOutOfBoundsException here.
      this.iterator = list.items.listIterator(index);
   }

   public final void add(Object element) {
      // The cast comes first, so a non-String argument fails with ClassCastException rather than
      // UnsupportedOperationException.
      String value = (String)element;
      throw new UnsupportedOperationException();
   }

   public final boolean hasNext() {
      return this.iterator.hasNext();
   }

   public final boolean hasPrevious() {
      return this.iterator.hasPrevious();
   }

   public final Object next() {
      return (String)this.iterator.next();
   }

   public final int nextIndex() {
      return this.iterator.nextIndex();
   }

   public final Object previous() {
      return (String)this.iterator.previous();
   }

   public final int previousIndex() {
      return this.iterator.previousIndex();
   }

   public final void remove() {
      throw new UnsupportedOperationException();
   }

   public final void set(Object element) {
      // Same order as in add: a non-String element fails the cast before the unsupported-operation
      // throw.
      String value = (String)element;
      throw new UnsupportedOperationException();
   }
}
