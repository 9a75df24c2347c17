/*
 * When run, calls a.access$3900 with d's b and a_4 fields and null.
 */
package com.tencent.android.tpush.service.b;

class e implements Runnable {
	final d a_4;

	e(d outer) {
		this.a_4 = outer;
	}

	@Override
	public void run() {
		a.access$3900(this.a_4.b, this.a_4.a_4, null);
	}
}
