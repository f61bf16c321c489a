package com.lanbedex.gui;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import unnamed.FrameworkCanvas;

public class MARMidlet extends AppMidlet {

	public FrameworkCanvas mainCanvas;

	public MARMidlet() {
		unnamed.ServerDefaults.apply();
		unnamed.Bootstrap.init();
	}

	// startApp
	public void startApp() {
		// check if started already
		if (!AppMidlet.firstStart) {
			// A resume after pauseApp keeps the existing canvas and skips the whole setup; a first
			// start, or a missing canvas, falls through.
			if (super.paused && this.mainCanvas != null) {
				super.paused = false;
				return;
			}
		}

		// set the AppDescriptor midlet
		unnamed.AppDescriptor.setMidlet(this);

		// read the carrier device id
		unnamed.ServerConfig.carrierDeviceId = unnamed.AppDescriptor
				.getStringProperty("CarrierDeviceId", "");

		unnamed.ServerConfig.buildNumber = new unnamed.VersionChecker(this).verify();
		// buildNumberText holds the build number as text, e.g. 406 becomes "406".
		unnamed.ServerConfig.buildNumberText = unnamed.ServerConfig.buildNumber + "";

		RecordStore store = null;
		// open the record store and recreate it if it was reset
		try {
			store = unnamed.VarStore.openStore();

			// A store flagged as reset is deleted and reopened empty, so no stale records are read
			// below.
			if (unnamed.VarStore.getInstance(store).isReset(store)) {
				unnamed.VarStore.getInstance(store);
				unnamed.VarStore.deleteStore(store);
				store = unnamed.VarStore.openStore();
			}

			long startTime = 0;
			long errorCount = 0;
			byte[] record = null;
			// Records 3 to 6 are read only once the store holds at least recordCount records; a
			// blank record leaves its default and non-numeric text throws into the catch.
			if (unnamed.ServerConfig.recordCount <= store.getNumRecords()) {
				record = store.getRecord(3);
				if (record != null) {
					if (record.length > 0) {
						startTime = Long.parseLong(new String(record));
					}
				}
				record = store.getRecord(4);
				if (record != null) {
					if (record.length > 0) {
						errorCount = Long.parseLong(new String(record));
					}
				}
				record = store.getRecord(5);
				if (record != null) {
					if (record.length > 0) {
						long flag = Long.parseLong(new String(record));
						if (flag == 1)
							unnamed.MenuPage.setLoading(true);
					}
				}
				record = store.getRecord(6);
				if (record != null) {
					if (record.length > 0) {
						long flag = Long.parseLong(new String(record));
						if (flag == 1)
							unnamed.MenuPage.setBusy(true);
					}
				}
				record = null;
			}
			// Pads the store with empty records up to recordCount so later getRecord and setRecord
			// calls on fixed ids find a slot.
			while (store.getNumRecords() < unnamed.ServerConfig.recordCount) {
				store.addRecord(null, 0, 0);
			}

			// Clears the reset flag only after padding, so an exception above leaves the store
			// marked for recreation on the next start.
			unnamed.VarStore.getInstance(store).setReset(false, store);

			unnamed.NetworkStats.restore(startTime, errorCount);
		} catch (Exception e) {
			unnamed.ErrorLog.logError("MARMidlet.startApp", e);
		}
		// Closes the store on both the success and the failure path, since it sits outside the
		// try.
		unnamed.VarStore.closeStore(store);

		// save display
		super.display = Display.getDisplay(this);

		// create main canvas
		this.mainCanvas = new FrameworkCanvas("");

		// clear the first start flag
		AppMidlet.firstStart = false;

		super.display.setCurrent(this.mainCanvas);

		super.paused = false;
	}
}
