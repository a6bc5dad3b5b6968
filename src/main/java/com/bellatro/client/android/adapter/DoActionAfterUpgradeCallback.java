package com.bellatro.client.android.adapter;

/**
 * The action to run once the upgrade check lets it go on: run() calls doAction().
 */
public abstract class DoActionAfterUpgradeCallback implements Runnable {

	public abstract void doAction();

	@Override
	public void run() {
		doAction();
	}
}
