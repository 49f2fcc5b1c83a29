/*
 * Stores distinct non-null objects in one open-addressing array with linear probing. A slot is
 * found by mixing hashCode() and masking with a power-of-two capacity. add() grows the table
 * through rehash() once the count reaches the threshold. remove() closes the gap with
 * shiftBackAfterRemoval(), so later probes never stop early at a false empty slot.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.internal.util.Pow2;

public final class ObjectHashSet<T> {
  T[] table;
  int elementCount;
  final float loadFactor;
  int mask;
  int threshold;
  private static final int HASH_MULTIPLIER = 0x9e3779b9;

  public  ObjectHashSet() {
    this(16, 0.75f);
  }

  public ObjectHashSet(final int initialCapacity) {
    this(initialCapacity, 0.75f);
  }

  public ObjectHashSet(final int initialCapacity, final float loadFactor) {
    this.loadFactor = loadFactor;
    // Rounding to a power of two lets the mask replace a modulo. For example, 10 becomes 16 with
    // mask 15, and with the 0.75 default the threshold is 12.
    final int size = Pow2.roundToPowerOfTwo(initialCapacity);
    mask = size - 1;
    threshold = (int) (size * loadFactor);
    table = (T[]) new Object[size];
  }

  public boolean add(final T key) {
    final Object[] table = this.table;
    final int mask = this.mask;
    // A null key throws NullPointerException here, and equal keys always start probing from the
    // same slot.
    int i = mix(key.hashCode()) & mask;

    if (table[i] == null) {
      table[i] = key;
      if (++elementCount >= threshold) {
        rehash();
      }
      return true;
    }

    if (table[i].equals(key)) {
      return false;
    }

    while (true) {
      i = (i + 1) & mask;
      if (table[i] == null) {
        table[i] = key;
        if (++elementCount >= threshold) {
          rehash();
        }
        return true;
      }
      if (table[i].equals(key)) {
        return false;
      }
    }
  }

  void rehash() {
    final Object[] oldTable = table;
    final int oldSize = oldTable.length;
    final int newSize = oldSize << 1;
    final int newMask = newSize - 1;
    final Object[] newTable = new Object[newSize];
    // Walks the old table from its end and copies exactly elementCount entries. This needs
    // elementCount to match the number of non-null slots, because the scan stops once that many
    // are found.
    for (int i = elementCount, j = oldSize, n; i-- != 0; ) {
      // skip empty slots of the old table
      while (oldTable[--j] == null) ;
      if (newTable[n = mix(oldTable[j].hashCode()) & newMask] != null) {
        // linear probing for a free slot
        while (newTable[n = (n + 1) & newMask] != null) ;
      }
      newTable[n] = oldTable[j];
    }
    mask = newMask;
    threshold = (int) (newSize * loadFactor);
    table = (T[]) newTable;
  }


  public boolean remove(final T key) {
    final T[] k = this.table;
    final int mask = this.mask;
    int position;
    Object curr;
    if ((curr = k[position = mix(key.hashCode()) & mask]) == null) {
      return false;
    }
    if (curr.equals(key)) {
      return shiftBackAfterRemoval(position, k, mask);
    }
    while (true) {
      if ((curr = k[position = (position + 1) & mask]) == null) {
        return false;
      }
      if (curr.equals(key)) {
        return shiftBackAfterRemoval(position, k, mask);
      }
    }
  }

  boolean shiftBackAfterRemoval(int pos, final T[] k, final int mask) {
    elementCount--;
    int last, slot;
    Object curr;

    while (true) {
      pos = ((last = pos) + 1) & mask;
      while (true) {
        if ((curr = k[pos]) == null) {
          k[last] = (T) null;
          return true;
        }
        slot = mix(curr.hashCode()) & mask;
        // The entry at pos may move back into last only if its home slot lies outside the cyclic
        // range (last, pos]. Otherwise it would sit before its home slot and lookups would miss
        // it.
        if (last <= pos ? last >= slot || slot > pos : last >= slot && slot > pos) {
          break;
        }
        pos = (pos + 1) & mask;
      }
      k[last] = (T) curr;
    }
  }

  static int mix(final int x) {
    final int h = x * HASH_MULTIPLIER;
    return h ^ (h >>> 16);
  }

  public Object[] getTable() {
    return table;
  }

  public int size() {
    return elementCount;
  }
}
