package com.alveno.blelib.gatt;

import com.alveno.blelib.BleDevice;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Queue for managing {@link GattOperation}s.
 * <p>
 * Used to queue GATT operations and execute them one by one. Contains methods for managing them and execute them on
 * the specified device.
 */
public class GattQueue {

    public static final String TAG = "GattQueue";

    /** The {@link BleDevice} used to execute queued operations. */
    private final BleDevice device;
    /** Queued GATT operations waiting to be executed. */
    private LinkedList<GattOperation> queue = new LinkedList<>();
    /** A still pending GATT operation. */
    private GattOperation pending;

    /**
     * Creates a GATT operations queue on the specified device.
     */
    public GattQueue(BleDevice device) {
        this.device = device;
    }

    /**
     * Returns the device that is used to execute queued GATT operations.
     */
    public BleDevice getDevice() {
        return device;
    }

    /**
     * Returns the GATT operations queue.
     */
    public LinkedList<GattOperation> getQueue() {
        // The live list is returned, so changes to it change what runs next.
        return queue;
    }

    /**
     * Tells whether there's a pending GATT operation.
     *
     * @return True if there's a pending GATT operation, false otherwise.
     */
    public boolean hasPending() {
        return pending != null;
    }

    /**
     * Returns the pending GATT operation or null if there is none.
     */
    public GattOperation getPending() {
        return pending;
    }

    /**
     * Clears the pending GATT operation and the queue.
     */
    public void clear() {
        queue.clear();
        // Only local state is reset here; an operation already sent to the device is not cancelled
        // by this.
        pending = null;
    }

    /**
     * Enqueues a single GATT operation.
     * <p>
     * If there's no pending operation, it will execute immediately.
     *
     * @param operation The GATT operation.
     * @return True if the operation was added successfully, false otherwise.
     */
    public boolean enqueue(GattOperation operation) {
        // Without a GATT connection nothing is queued and false is returned.
        if (device.getGatt() == null) return false;
        // Only one operation is in flight at a time; the rest wait until dequeue is called.
        if (pending != null) queue.add(operation);
        else execute(operation);
        return true;
    }

    /**
     * Enqueues multiple GATT operations.
     * <p>
     * If there's no pending operation, the first one will execute immediately.
     *
     * @param operations The GATT operations.
     * @return True if the operations were added successfully, false otherwise.
     */
    public boolean enqueue(List<GattOperation> operations) {
        // An empty list is rejected with false.
        if (device.getGatt() == null || operations.isEmpty()) return false;
        queue.addAll(operations);
        if (pending == null) dequeue();
        return true;
    }

    /**
     * Enqueues a GATT operation with priority. High priority operations are placed before normal ones and low
     * priority operations after all others, based on the {@link GattOperation#highPriority()} and
     * {@link GattOperation#lowPriority()} values.
     * <p>
     * If there's no pending operation, it will execute immediately.
     *
     * @param operation The GATT operation.
     * @return True if the operation was added successfully, false otherwise.
     */
    public boolean enqueueWithPriority(GattOperation operation) {
        // The queue keeps high-priority operations first, normal ones next and low-priority ones
        // last. Each group keeps its arrival order.
        if (device.getGatt() == null) return false;
        if (pending != null) {
            // Append when the queue is empty, when its tail is high priority (so all of it is), or
            // when the new operation is low priority.
            if (queue.isEmpty() || queue.peekLast().highPriority() || operation.lowPriority())
                queue.add(operation);
            else if (queue.peekFirst().lowPriority() || operation.highPriority() && !queue.peekFirst().highPriority())
                queue.addFirst(operation);
            else {
                // Otherwise insert before the first low-priority operation, or, for a
                // high-priority one, before the first non-high one. For example, [H1, N1, L1] plus
                // a normal N2 gives [H1, N1, N2, L1].
                boolean highPriority = operation.highPriority();
                ListIterator<GattOperation> iter = queue.listIterator();
                while (iter.hasNext()) {
                    GattOperation op = iter.next();
                    if (op.lowPriority() || highPriority && !op.highPriority()) {
                        // Step back so that add places the operation before op rather than after
                        // it.
                        iter.previous();
                        iter.add(operation);
                        return true;
                    }
                }
                // No such position was found, so the operation belongs at the end.
                queue.add(operation);
            }
        } else execute(operation);
        return true;
    }

    /**
     * Enqueues multiple GATT operations with priority, based on the priority of the first operation in the list.
     * <p>
     * If there's no pending operation, the first one will execute immediately.
     *
     * @param operations The GATT operations.
     * @return True if the operations were added successfully, false otherwise.
     */
    public boolean enqueueWithPriority(List<GattOperation> operations) {
        if (device.getGatt() == null || operations.isEmpty()) return false;
        // The whole list goes in as one block, placed by the first operation's priority; the
        // priorities of the others are ignored.
        if (!queue.isEmpty() && !queue.peekLast().highPriority() && !operations.get(0).lowPriority()) {
            boolean highPriority = operations.get(0).highPriority();
            boolean added = false;
            ListIterator<GattOperation> iter = queue.listIterator();
            while (iter.hasNext()) {
                GattOperation op = iter.next();
                if (op.lowPriority() || highPriority && !op.highPriority()) {
                    iter.previous();
                    for (GattOperation operation : operations) iter.add(operation);
                    added = true;
                    break;
                }
            }
            if (!added) queue.addAll(operations);
        } else queue.addAll(operations);
        // With nothing pending, the head of the queue runs, which need not be the first of the new
        // list.
        if (pending == null) dequeue();
        return true;
    }

    /**
     * Dequeues and starts executing the next operation in the queue.
     */
    public void dequeue() {
        // Must be called when the pending operation completes; apart from clear, nothing else
        // advances the queue.
        pending = null;
        if (!queue.isEmpty()) execute(queue.poll());
    }

    /**
     * Executes a GATT operation and sets it as the pending one.
     */
    private void execute(GattOperation operation) {
        // Pending is set before the device call, so an enqueue made during that call queues behind
        // this operation.
        pending = operation;
        switch (operation.getType()) {
            case ReadCharacteristic:
                device.executeReadCharacteristic(operation.getCharacteristic());
                break;
            case WriteCharacteristic:
            case WriteCommand:
                // The flag is true only for WriteCharacteristic, so a WriteCommand is sent without
                // response.
                device.executeWriteCharacteristic(operation.getCharacteristic(), operation.getValue(), operation.getType() == GattOperation.Type.WriteCharacteristic);
                break;
            case ReadDescriptor:
                device.executeReadDescriptor(operation.getDescriptor());
                break;
            case WriteDescriptor:
                device.executeWriteDescriptor(operation.getDescriptor(), operation.getValue());
                break;
            case MtuRequest:
                device.executeMtuRequest(operation.getMtu());
                break;
            case BeginReliableWrite:
                device.executeBeginReliableWrite();
                break;
            case CommitReliableWrite:
                device.executeCommitReliableWrite();
                break;
            case AbortReliableWrite:
                device.executeAbortReliableWrite();
                break;
        }
    }
}
