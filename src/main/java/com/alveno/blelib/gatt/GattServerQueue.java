/*
 * Runs server service changes one at a time, mapping each operation type to the matching manager
 * call.
 */
package com.alveno.blelib.gatt;

import com.alveno.blelib.BleManager;

public class GattServerQueue extends GattQueueBase<GattServerOperation> {
	private BleManager manager;

	public GattServerQueue(BleManager manager) {
		super();
		this.manager = manager;
	}

	public BleManager getManager() {
		return manager;
	}

	@Override
	protected void execute(GattServerOperation op) {
		// The operation is recorded as pending before the call, so operations enqueued meanwhile
		// wait until dequeue.
		super.execute(op);
		switch (op.getType()) {
			case AddService:
				manager.executeAddService(op.getService());
				break;
			case RemoveService:
				manager.executeRemoveService(op.getService());
				break;
			case ClearServices:
				manager.executeClearServices();
				break;
		}
	}
}
