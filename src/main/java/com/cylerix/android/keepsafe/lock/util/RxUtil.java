/*
 * Provides a shared RxJava error Consumer that hands each throwable to onError, whose body is
 * empty.
 */
package com.cylerix.android.keepsafe.lock.util;

import io.reactivex.functions.Consumer;

public class RxUtil {
	public static Consumer<Throwable> errorConsumer = throwable -> {
		onError(throwable);
	};
	
	private static void onError(Throwable throwable) throws Exception {
	}
}
