/*
 * Forwards six activity callbacks to observers added through registerLifecycleObserver, so code
 * outside the activity can follow its lifecycle. Each override lets the superclass handle the
 * callback first. It then calls every observer in registration order with the same arguments, so
 * observers always run after the activity's own handling.
 */
package com.eldezo.unity;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class UnityActivity extends UnityPlayerActivity {
	/**
	 * Never emptied, so an observer stays for the activity's whole life; adding one from inside a
	 * callback makes that for-each loop throw ConcurrentModificationException.
	 */
	private List<LifecycleObserver> lifecycleObservers = new ArrayList<LifecycleObserver>();
	
	public interface LifecycleObserver {
		public void onStop();
		public void onSaveInstanceState(Bundle outState);
		public void onResume();
		public void onNewIntent(Intent intent);
		public void onDestroy();
		public void onActivityResult(int requestCode, int resultCode, Intent data);
	}
	
	/**
	 * Accepts duplicates and null: a duplicate is called twice per callback, and a null throws
	 * NullPointerException at the next callback.
	 */
	public void registerLifecycleObserver(LifecycleObserver observer) {
		lifecycleObservers.add(observer);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		for (LifecycleObserver observer: lifecycleObservers) {
			observer.onStop();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (LifecycleObserver observer: lifecycleObservers) {
			observer.onSaveInstanceState(outState);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		for (LifecycleObserver observer: lifecycleObservers) {
			observer.onResume();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		for (LifecycleObserver observer: lifecycleObservers) {
			observer.onNewIntent(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (LifecycleObserver observer: lifecycleObservers) {
			observer.onDestroy();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (LifecycleObserver observer: lifecycleObservers) {
			observer.onActivityResult(requestCode, resultCode, data);
		}
	}
}
