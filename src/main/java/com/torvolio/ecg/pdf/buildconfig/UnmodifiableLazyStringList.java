/*
 * Wraps a LazyStringList in a read-only view. Every read, including size, indexed gets, byte forms
 * and raw elements, goes to the wrapped list, while every mutator throws
 * UnsupportedOperationException. No data is copied, so later changes made through the wrapped list
 * show up in this view. The returned iterators wrap the wrapped list's iterators and refuse
 * remove, set and add.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.crypto.tink.shaded.protobuf.ByteString;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * An implementation of {@link LazyStringList} that wraps another {@link
 * LazyStringList} such that it cannot be modified via the wrapper.
 *
 */
public class UnmodifiableLazyStringList extends AbstractList<String> implements LazyStringList, RandomAccess {

  /**
   * Never reassigned, and every read goes through it, so a null here makes each read throw
   * NullPointerException.
   */
  private final LazyStringList delegate;

  public UnmodifiableLazyStringList(LazyStringList delegate) {
    this.delegate = delegate;
  }

  /**
   * Only get, size and the iterators are supplied. AbstractList builds contains, indexOf and
   * equals on them, and because set, add and remove(int) are not overridden, its defaults reject
   * String edits with UnsupportedOperationException.
   */
  @Override
  public String get(int index) {
    return delegate.get(index);
  }

  @Override
  public Iterator<String> iterator() {
    return new Iterator<String>() {
      Iterator<String> delegate = UnmodifiableLazyStringList.this.delegate.iterator();

      @Override
      public boolean hasNext() {
        return delegate.hasNext();
      }

      @Override
      public String next() {
        return delegate.next();
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  @Override
  public ListIterator<String> listIterator(final int index) {
    return new ListIterator<String>() {
      // The starting index is passed through unchanged, so any bounds check is the wrapped list's.
      ListIterator<String> delegate = UnmodifiableLazyStringList.this.delegate.listIterator(index);

      @Override
      public boolean hasNext() {
        return delegate.hasNext();
      }

      @Override
      public String next() {
        return delegate.next();
      }

      @Override
      public boolean hasPrevious() {
        return delegate.hasPrevious();
      }

      @Override
      public String previous() {
        return delegate.previous();
      }

      @Override
      public int nextIndex() {
        return delegate.nextIndex();
      }

      @Override
      public int previousIndex() {
        return delegate.previousIndex();
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }

      @Override
      public void set(String o) {
        throw new UnsupportedOperationException();
      }

      @Override
      public void add(String o) {
        throw new UnsupportedOperationException();
      }
    };
  }

  @Override
  public int size() {
    return delegate.size();
  }

  /**
   * The byte[] and ByteString add forms, with and without an index, are refused just like the
   * String ones.
   */
  @Override
  public void add(int index, byte[] element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void add(int index, ByteString element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void add(byte[] element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void add(ByteString element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public byte[] getByteArray(int index) {
    return delegate.getByteArray(index);
  }

  @Override
  public ByteString getByteString(int index) {
    return delegate.getByteString(index);
  }

  @Override
  public boolean addAllByteArray(Collection<byte[]> element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean addAllByteStrings(Collection<? extends ByteString> element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<?> getUnderlyingElements() {
    return delegate.getUnderlyingElements();
  }

  @Override
  public void mergeFrom(LazyStringList other) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<byte[]> asByteArrayList() {
    // The wrapped list's byte views are wrapped again so they stay read-only through this object
    // too.
    return Collections.unmodifiableList(delegate.asByteArrayList());
  }

  @Override
  public List<ByteString> asByteStringList() {
    return Collections.unmodifiableList(delegate.asByteStringList());
  }

  @Override
  public LazyStringList getUnmodifiableView() {
    // This view is already read-only, so it returns itself rather than wrapping a second time.
    return this;
  }

  @Override
  public Object getRaw(int index) {
    return delegate.getRaw(index);
  }
}
