package com.zalnevio.goodio.collections;

/**
 * Map from long keys to objects, with keys kept sorted for binary search.
 *
 * Note:
 * * key is a long
 * * key can not be null
 *
 */
public class LongSparseArray<E> implements Cloneable {

    /**
     * Marks a removed slot, so delete never shifts the arrays. The key stays in mKeys so binary
     * search still works. The slot is compacted later by gc().
     */
    private static final Object DELETED = new Object();
    /**
     * True when DELETED slots may lie within the first mSize entries. Index-based reads and size()
     * must run gc() first.
     */
    private boolean mGarbage = false;

    /**
     * Creates a new {@link LongSparseArray} containing no mappings.
     */
    public LongSparseArray() {
        this(10);
    }

    private long[] mKeys;

    private Object[] mValues;

    private int mSize;

    /**
     * @return value associated to key,
     * if no value is found, return defaultValue
     */

    public E get(long key, E defaultValue) {
        int i = ArrayUtils.binarySearch(mKeys, mSize, key);

        // Binary search still finds keys whose value is DELETED, so those must count as absent.
        if ((i < 0) || mValues[i] == DELETED) {
            return defaultValue;
        } else {
            return (E) mValues[i];
        }
    }

    /**
     * @return value associated to key
     */

    public E get(long key) {
        return get(key, null);
    }

    /**
     * remove value associated to key
     */

    public void remove(long key) {
        delete(key);
    }

    /**
     * String representation, with each pair separated by a comma,
     * and each key separated from its value with an equal sign fe:
     * "{1234=toto, 3456=titi}"
     *
     */
    @Override
    public String toString() {

        // size() compacts first, so keyAt and valueAt below see only live entries in order.
        int size = size();

        if (size <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(mSize * 28);
        buffer.append('{');
        for (int i = 0; i < mSize; i++) {
            if (i > 0) {
                buffer.append(", ");
            }

            buffer.append(keyAt(i));
            buffer.append('=');

            Object value = valueAt(i);

            // Printing the map itself would recurse without end.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Creates a new {@link LongSparseArray} containing no mappings that
     * will not require any additional memory allocation to store the
     * specified number of mappings.
     */
    public LongSparseArray(int initialCapacity) {
        if (initialCapacity == 0) {
            // A capacity of zero shares the empty arrays; the first put grows them.
            mKeys = ArrayUtils.EMPTY_LONGS;
            mValues = ArrayUtils.EMPTY_OBJECTS;
        } else {
            // Rounded up, so 10 gives 14 slots.
            initialCapacity = ArrayUtils.idealLongArraySize(initialCapacity);

            mKeys = new long[initialCapacity];
            mValues = new Object[initialCapacity];
        }
        mSize = 0;
    }

    /**
     * Moves live entries down over DELETED ones while keeping key order. Slots past the new mSize
     * are left as they are and never read.
     */
    private void gc() {

        int n = mSize;
        int o = 0;

        long[] keys = mKeys;
        Object[] values = mValues;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    //not necessary, but so null is not hold
                    values[i] = null;
                }

                o++;
            }
        }

        mGarbage = false;
        mSize = o;
    }

    /**
     * @return Creates and returns a copy of this {@link LongSparseArray}.
     */
    @Override
    public LongSparseArray<E> clone() {

        LongSparseArray<E> clone = null;
        try {
            clone = (LongSparseArray<E>) super.clone();
            // The arrays are copied but the values in them are shared with the original.
            clone.mKeys = mKeys.clone();
            clone.mValues = mValues.clone();
        } catch (CloneNotSupportedException cnse) {
            /* ignore */
        }

        return clone;
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public void delete(long key) {
        int i = ArrayUtils.binarySearch(mKeys, mSize, key);

        if (i >= 0) {
            if (mValues[i] != DELETED) {
                // Deleting an absent or already deleted key changes nothing.
                mValues[i] = DELETED;
                mGarbage = true;
            }
        }
    }

    /**
     * @return the number of key-value mappings that this
     * {@link LongSparseArray} currently stores.
     */
    public int size() {

        if (mGarbage) {
            gc();
        }

        return mSize;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns the key
     * from the <code>index</code>th key-value mapping that this
     * {@link LongSparseArray} stores.
     */
    public long keyAt(int index) {

        if (mGarbage) {
            gc();
        }

        return mKeys[index];
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public void put(long key, E value) {
        int i = ArrayUtils.binarySearch(mKeys, mSize, key);

        if (i >= 0) {
            // An exact match overwrites in place, which also revives a DELETED slot for this key.
            mValues[i] = value;
        } else {
            i = ~i;

            // The insertion point lands on a DELETED slot. The key sorts before the key already
            // there, so the order holds without shifting.
            if (i < mSize && mValues[i] == DELETED) {
                mKeys[i] = key;
                mValues[i] = value;
                return;
            }

            // Compacting only when full avoids growing the arrays while dead slots could be
            // reused.
            if ((mGarbage) && (mSize >= mKeys.length)) {
                gc();

                // Search again because indices may have changed.
                i = ~ArrayUtils.binarySearch(mKeys, mSize, key);
            }

            int size = mSize;
            if (size >= mKeys.length) {
                // From 14 entries this asks for 15, giving 120 bytes, rounded to 244, so 30 slots.
                int n = ArrayUtils.idealLongArraySize(mSize + 1);

                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
                System.arraycopy(mValues, 0, nvalues, 0, mValues.length);

                mKeys = nkeys;
                mValues = nvalues;
            }

            // Shifts the tail right by one to open slot i, which keeps the keys sorted.
            if (mSize - i != 0) {
                System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
                System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
            }

            mKeys[i] = key;
            mValues[i] = value;
            mSize++;
        }
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns the
     * value from the <code>index</code>th key-value mapping that this
     * {@link LongSparseArray} stores.
     */
    public E valueAt(int index) {
        if (mGarbage) {
            gc();
        }

        return (E) mValues[index];
    }

}
