/*
 * Declares one callback that hands an untyped result to its receiver.
 */
package com.zk.chicard.utils;

/**
 * 回调方法
 *
 */

public interface ICallbackResult {
	public void OnBackResult(Object s);
}
