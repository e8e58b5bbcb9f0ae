package com.zenbedor.ui.cp;

/**
 *	做性能统计用的类，包括了平均等待时间，成功的请求数，
 *		失败的请求数，正在处理的请求数等
 *	
 */

public class PerfListener {
	// 等待时间总数
	private long mSumOfWaitTime;

	// 已开始的请求数
	private long mStartedRequests;

	// 成功的请求数
	private long mSuccessfulRequests;

	// 已经被取消的请求数
	private long mCancelledRequests;

	// 遇到错误的请求数
	private long mFailedRequests;

	/**
	 * Holds request counters. The wait time is summed only for finished requests, not for started
	 * ones.
	 */
	public PerfListener() {
		mSumOfWaitTime = 0;
		mStartedRequests = 0;
		mSuccessfulRequests = 0;
		mCancelledRequests = 0;
		mFailedRequests = 0;
	}

	// These reportXXX() methods are used to update the statistics counters.
	public void reportSuccess(long waittime) {
		mSumOfWaitTime += waittime;
		mSuccessfulRequests += 1;
	}

	public void reportFailure(long waittime) {
		mSumOfWaitTime += waittime;
		mFailedRequests += 1;
	}

	public void reportCancellation(long waittime) {
		mSumOfWaitTime += waittime;
		mCancelledRequests += 1;
	}

	/**
	 * Started requests only count. A request that is never reported as finished stays outstanding.
	 */
	public void reportStart() {
		mStartedRequests += 1;
	}

	// These getXXX() methods are used to report the counters to the application.
	public long getAverageWaitTime() {
		long tempSum = 0;
		long tempDone = 0;
		tempSum = mSumOfWaitTime;
		tempDone = getCompletedRequests();
		// Returns 0 when nothing has finished, instead of dividing by zero.
		return tempDone > 0 ? tempSum / tempDone : 0;
	}

	public long getOutstandingRequests() {
		long outstanding = 0;
		// This goes negative if finishes are reported without a matching reportStart.
		outstanding = mStartedRequests - getCompletedRequests();
		return outstanding;
	}

	public long getCancelledRequests() {
		return mCancelledRequests;
	}

	public long getCompletedRequests() {
		long tempSum = 0;
		tempSum = mSuccessfulRequests + mCancelledRequests + mFailedRequests;
		return tempSum;
	}
}
