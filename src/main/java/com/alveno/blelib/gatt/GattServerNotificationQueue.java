/*
 * Queues outgoing server notifications. Starting one hands its device, characteristic, value and
 * kind to the manager, which sends it.
 */
package com.alveno.blelib.gatt;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleManager;

import java.util.ListIterator;

public class GattServerNotificationQueue extends GattQueueBase<GattServerNotification> {
	private BleManager manager;

	public GattServerNotificationQueue(BleManager manager) {
		super();
		this.manager = manager;
	}

	public BleManager getManager() {
		return manager;
	}

	@Override
	protected void execute(GattServerNotification op) {
		super.execute(op);
		// Pending is recorded first, so anything enqueued during the send waits.
		manager.executeSendNotification(op.getDevice(), op.getCharacteristic(), op.getValue(), op.isIndication());
	}

	public void remove(BleDevice device) {
		for (ListIterator<GattServerNotification> it = queue.listIterator(); it.hasNext();) {
			// Matches by identity and leaves any pending notification for that device in place.
			if (it.next().getDevice() == device) {
				it.remove();
			}
		}
	}

	@Override
	protected boolean disabled(GattServerNotification op) {
		return false;
	}
}
