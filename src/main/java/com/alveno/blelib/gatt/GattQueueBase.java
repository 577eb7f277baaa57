/*
 * Runs operations one at a time: at most one is held as pending while the others wait in a linked
 * list. Adding an operation when nothing is pending starts it at once through execute. Subclasses
 * override execute to record the operation and then issue the real call; otherwise the operation
 * waits in the list. Callers must call dequeue when the pending operation finishes, which clears
 * it and starts the next one.
 */
package com.alveno.blelib.gatt;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public abstract class GattQueueBase<GattOperation extends GattOperationBase> {
	public static final String TAG = "GattQueueBase";

	protected LinkedList<GattOperation> queue;
	protected GattOperation pending;

	public GattQueueBase() {
		super();
		queue = new LinkedList<GattOperation>();
	}

	public LinkedList<GattOperation> getQueue() {
		return queue;
	}

	public boolean hasPending() {
		return pending != null;
	}

	public GattOperation getPending() {
		return pending;
	}

	public void clear() {
		queue.clear();
		pending = null;
	}

	public boolean enqueue(GattOperation op) {
		if (disabled(op)) {
			return false;
		}
		if (pending != null) {
			queue.add(op);
		} else {
			execute(op);
		}
		return true;
	}

	protected void execute(GattOperation op) {
		this.pending = op;
	}

	/**
	 * Hook for subclasses to refuse an operation; a refused operation is neither queued nor run,
	 * and the enqueue call returns false.
	 */
	protected boolean disabled(GattOperation op) {
		return false;
	}

	public boolean enqueue(List<GattOperation> ops) {
		// Only the first operation is checked against disabled, and an empty list is refused.
		if (!ops.isEmpty() && !disabled(ops.get(0))) {
			queue.addAll(ops);
			if (pending == null) {
				dequeue();
			}
			return true;
		}
		return false;
	}

	public boolean enqueueWithPriority(GattOperation op) {
		if (disabled(op)) {
			return false;
		}
		if (pending != null) {
			if (queue.isEmpty() || queue.peekLast().highPriority() || op.lowPriority()) {
				queue.add(op);
				return true;
			}
			if (queue.peekFirst().lowPriority() || (op.highPriority() && !queue.peekFirst().highPriority())) {
				queue.addFirst(op);
				return true;
			}
			boolean highPriority = op.highPriority();
			// Inserts before the first entry that this operation outranks: a high-priority one
			// goes before the first non-high entry, and a normal one before the first low entry.
			// For example, [H, N, L] plus N gives [H, N, N, L].
			for (ListIterator<GattOperation> it = queue.listIterator(); it.hasNext();) {
				GattOperationBase o = it.next();
				if (o.lowPriority() || (highPriority && !o.highPriority())) {
					it.previous();
					it.add(op);
					return true;
				}
			}
			// No lower priority operation queued, append at the end
			queue.add(op);
		} else {
			execute(op);
		}
		return true;
	}

	public boolean enqueueWithPriority(List<GattOperation> ops) {
		if (!ops.isEmpty() && !disabled(ops.get(0))) {
			if (queue.isEmpty() || queue.peekLast().highPriority() || ops.get(0).lowPriority()) {
				queue.addAll(ops);
			} else {
				boolean highPriority = ops.get(0).highPriority();
				boolean inserted = false;
				for (ListIterator<GattOperation> it = queue.listIterator(); it.hasNext();) {
					GattOperationBase op = it.next();
					if (op.lowPriority() || (highPriority && !op.highPriority())) {
						it.previous();
						for (GattOperation op2 : ops) {
							it.add(op2);
						}
						inserted = true;
						break;
					}
				}
				// No lower priority operation queued, append at the end
				if (!inserted) {
					queue.addAll(ops);
				}
			}
			// dequeue starts the head of the queue, which need not be the first of the new
			// operations.
			if (pending == null) {
				dequeue();
			}
			return true;
		}
		return false;
	}

	public void dequeue() {
		pending = null;
		if (!queue.isEmpty()) {
			execute(queue.poll());
		}
	}
}
