package com.google.common.collect;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;

/** Stand-in for Guava's ImmutableList: an unmodifiable copy. */
public final class ImmutableList<E> extends AbstractList<E> {
  private final List<E> myElements;

  private ImmutableList(Collection<? extends E> elements) {
    myElements = List.copyOf(elements);
  }

  public static <E> ImmutableList<E> copyOf(Collection<? extends E> elements) {
    // This always copies, while Guava usually hands back an ImmutableList argument as it is.
    return new ImmutableList<>(elements);
  }

  @Override
  public E get(int index) {
    return myElements.get(index);
  }

  @Override
  public int size() {
    return myElements.size();
  }
}
