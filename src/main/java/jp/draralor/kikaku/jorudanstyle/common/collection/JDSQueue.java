/*
 * A bounded FIFO queue: enqueue past capacity evicts the oldest item, and dequeue on an empty
 * queue returns null.
 */
package jp.draralor.kikaku.jorudanstyle.common.collection;

public class JDSQueue<E> extends JDSLimitArray<E> {
    public JDSQueue(int size) {
        super(size);
    }

    public void enqueue (E object) {
        add(object);
    }

    public E dequeue () {
        E object = firstObject();
        removeFirstObject();
        return object;
    }
}
