package com.lenovo.livestorage.center;

/**
 * 各大业务引擎最高基类接口
 */
public interface IBaseEngine {
	// start entry.
	public boolean startEngine();

	// stop entry.
	public boolean stopEngine();

	// restart entry.
	public boolean restartEngine();
}
