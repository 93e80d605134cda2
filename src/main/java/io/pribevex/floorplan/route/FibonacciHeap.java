package io.pribevex.floorplan.route;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A min-priority queue kept as a Fibonacci heap. The roots form a circular list that enqueue and
 * decreaseKey only add to; dequeueMin links roots of equal degree until no two share one.
 * enqueue and decreaseKey take O(1) amortized time, dequeueMin O(log n).
 */
public final class FibonacciHeap<T> {

    public static final class Entry<T> {
        private final T value;
        private double priority;
        private Entry<T> parent;
        private Entry<T> child;
        private Entry<T> prev = this;
        private Entry<T> next = this;
        private int degree;
        /** Set when the entry has lost a child since it became a child itself. */
        private boolean marked;

        private Entry(T value, double priority) {
            this.value = value;
            this.priority = priority;
        }

        public T getValue() {
            return value;
        }

        public double getPriority() {
            return priority;
        }
    }

    /** The root with the lowest priority, or null when the heap is empty. */
    private Entry<T> min;

    public Entry<T> enqueue(T value, double priority) {
        Entry<T> entry = new Entry<>(value, priority);
        min = meld(min, entry);
        return entry;
    }

    public boolean isEmpty() {
        return min == null;
    }

    public Entry<T> dequeueMin() {
        Entry<T> out = min;
        if (out == null) throw new NoSuchElementException("Heap is empty.");

        // The children become roots.
        if (out.child != null) {
            Entry<T> c = out.child;
            do {
                c.parent = null;
                c = c.next;
            } while (c != out.child);
            meld(out, out.child);
            out.child = null;
        }
        if (out.next == out) {
            min = null;
            return out;
        }
        Entry<T> start = out.next;
        unlink(out);
        min = consolidate(start);
        return out;
    }

    /**
     * The new priority must not be above the entry's current one.
     */
    public void decreaseKey(Entry<T> entry, double priority) {
        entry.priority = priority;
        Entry<T> parent = entry.parent;
        if (parent != null && priority < parent.priority) {
            cut(entry);
            // Cascading cut: a parent that already lost a child is cut too, up to an unmarked one.
            while (parent.parent != null) {
                if (!parent.marked) {
                    parent.marked = true;
                    break;
                }
                Entry<T> grandParent = parent.parent;
                cut(parent);
                parent = grandParent;
            }
        }
        if (priority < min.priority) min = entry;
    }

    /** Links the roots of the list through start until all degrees differ; returns the new min. */
    private Entry<T> consolidate(Entry<T> start) {
        List<Entry<T>> roots = new ArrayList<>();
        Entry<T> r = start;
        do {
            roots.add(r);
            r = r.next;
        } while (r != start);

        List<Entry<T>> byDegree = new ArrayList<>();
        for (Entry<T> x : roots) {
            while (true) {
                while (byDegree.size() <= x.degree) byDegree.add(null);
                Entry<T> y = byDegree.get(x.degree);
                if (y == null) break;
                byDegree.set(x.degree, null);
                if (y.priority < x.priority) {
                    Entry<T> t = x;
                    x = y;
                    y = t;
                }
                unlink(y);
                y.parent = x;
                y.marked = false;
                x.child = meld(x.child, y);
                x.degree++;
            }
            byDegree.set(x.degree, x);
        }

        Entry<T> newMin = null;
        for (Entry<T> x : byDegree) {
            if (x != null && (newMin == null || x.priority < newMin.priority)) newMin = x;
        }
        return newMin;
    }

    /** Moves an entry from its parent's children to the roots. */
    private void cut(Entry<T> entry) {
        Entry<T> parent = entry.parent;
        if (parent.child == entry) parent.child = entry.next == entry ? null : entry.next;
        parent.degree--;
        unlink(entry);
        entry.parent = null;
        entry.marked = false;
        meld(min, entry);
    }

    /** Joins two circular lists and returns the lower of the two given entries. */
    private static <T> Entry<T> meld(Entry<T> a, Entry<T> b) {
        if (a == null) return b;
        if (b == null) return a;
        Entry<T> aNext = a.next;
        a.next = b.next;
        a.next.prev = a;
        b.next = aNext;
        aNext.prev = b;
        return b.priority < a.priority ? b : a;
    }

    private static <T> void unlink(Entry<T> entry) {
        entry.prev.next = entry.next;
        entry.next.prev = entry.prev;
        entry.prev = entry;
        entry.next = entry;
    }
}
