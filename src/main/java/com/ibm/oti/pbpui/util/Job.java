package com.ibm.oti.pbpui.util;

/**
 * 処理を非同期に実行するインターフェースです。 以下のようにして使用します。 <BR>
 * (1) doJob()を実装します。 <BR>
 * (2) JobExecQueue.invokeJob(Job)を呼び出します。 <BR>
 * <BR>
 * (3) doClean(Throwable)を実装します。 <BR>
 * (4) doClean中、例外発生による中断時の処理を行う。 <BR>
 */
public interface Job {
	/**
	 * ネイティブメソッド呼び出しなど、呼び出し側のスレッドと非同期に実行する必要のある処理を定義します。 <BR>
	 * 
	 * @throws Throwable
	 *             例外発生時
	 */
	public abstract void doJob() throws Throwable;

	/**
	 * doJob()実行中の例外の有無にかかわらず呼び出される処理を定義します。 <BR>
	 * (InterruptedExceptionで中断された場合は呼び出されません)<BR>
	 * <BR>
	 * doJob()はあくまで成功時の処理に専念させ、doClean()中で失敗時の処理、クリーン処理を行う。
	 * 
	 * @param cause
	 *            doJob()中の例外が渡されるが、正常終了した場合は`null`が渡される
	 */
	public abstract void doClean(Throwable cause);
}
