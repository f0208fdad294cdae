/*
 * Single no-argument callback, OnServiceConnectComplete, for notifying implementers when a service
 * connection completes.
 */
package com.lenovo.livestorage.interfaces;

	public interface IOnServiceConnectComplete {	
		public void OnServiceConnectComplete();
	}
