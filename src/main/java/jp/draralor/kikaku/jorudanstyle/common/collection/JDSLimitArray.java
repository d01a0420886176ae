/*
 * An ArrayList capped at a fixed size. add(E) appends and then drops the first element once the
 * cap is exceeded. The helper methods read or remove either end and return quietly on an empty
 * list.
 */
package jp.draralor.kikaku.jorudanstyle.common.collection;

import java.util.ArrayList;

public class JDSLimitArray<E> extends ArrayList<E> {
    private int mSize;

    public JDSLimitArray(int size) {
        mSize = size;
    }

    public boolean add(E object) {
        boolean result = super.add(object);
        // With a cap of 3, adding a, b, c, d leaves b, c, d; a cap of 0 keeps the list empty.
        if (size() > mSize) {
            remove(0);
        }
        return result;
    }

    public void removeFirstObject() {
        if (size() == 0) return;
        remove(0);
    }

    public void removeLastObject() {
        if (size() == 0) return;
        remove(size() -1);
    }

    public  E firstObject() {
        if (size() == 0) return null;
        return get(0);
    }

    public E lastObject() {
        if (size() == 0) return null;
        return get(size() -1);
    }
}
