/*
 * Wraps a LinkedList as a first-in first-out queue and forwards almost every Queue call straight
 * to it. The bound is applied in offer alone: when the list already holds capacity elements, offer
 * polls the head before appending, so the queue keeps only the newest entries. add and addAll
 * append without that check. getQueue hands out the backing list itself, so changes made through
 * it show up in this queue.
 */
package com.mivaro.statistics.tools;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 容量有限的队列，offer时超出容量会丢弃队首元素
 */
public final class BoundedQueue<E> implements Queue<E> {
    /**
     * Set once by the constructor and compared against the current size on each offer.
     */
    private int capacity;
    Queue<E> queue = new LinkedList<E>();

    public BoundedQueue(final int capacity) {
        this.capacity = capacity;
    }

    public final Queue<E> getQueue() {
        return queue;
    }

    @Override
    public final boolean offer(final E e) {
        // With capacity 3 holding a, b and c, offering d polls a first, leaving b, c and d.
        if (queue.size() >= capacity) {
            queue.poll();
        }
        return queue.offer(e);
    }

    @Override
    public final boolean addAll(final Collection<? extends E> c) {
        return queue.addAll(c);
    }

    @Override
    public final void clear() {
        queue.clear();
    }

    @Override
    public final boolean contains(final Object o) {
        return queue.contains(o);
    }

    @Override
    public final boolean containsAll(final Collection<?> c) {
        return false;
    }

    @Override
    public final boolean isEmpty() {
        return queue.size() == 0;
    }

    @Override
    public final Iterator<E> iterator() {
        return queue.iterator();
    }

    @Override
    public final boolean remove(final Object o) {
        return queue.remove(o);
    }

    @Override
    public final boolean removeAll(final Collection<?> c) {
        return queue.removeAll(c);
    }

    @Override
    public final boolean retainAll(final Collection<?> c) {
        return queue.retainAll(c);
    }

    @Override
    public final int size() {
        return queue.size();
    }

    @Override
    public final Object[] toArray() {
        return queue.toArray();
    }

    @Override
    public final <T> T[] toArray(final T[] a) {
        return queue.toArray(a);
    }

    @Override
    public final boolean add(E e) {
        return queue.add(e);
    }

    @Override
    public final E element() {
        return queue.element();
    }

    @Override
    public final E peek() {
        return queue.peek();
    }

    @Override
    public final E poll() {
        return queue.poll();
    }

    @Override
    public final E remove() {
        return queue.remove();
    }

}
