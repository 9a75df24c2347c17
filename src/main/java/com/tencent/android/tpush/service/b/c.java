/*
 * Reads d, b and c from the held b instance only when run, then calls a.access$3800.
 */
package com.tencent.android.tpush.service.b;

class c implements Runnable {
   final b a_4;

   c(b outer) {
      this.a_4 = outer;
   }

   @Override
   public void run() {
      a.access$3800(this.a_4.d, this.a_4.b, this.a_4.c);
   }
}
