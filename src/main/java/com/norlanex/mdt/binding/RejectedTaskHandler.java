package com.norlanex.mdt.binding;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

final class RejectedTaskHandler implements RejectedExecutionHandler {
    private static int state = 1;
    private static char modulus = '\u0003';
    private static char[] alphabet = {};

    private static String decodeString(byte shift, String text, int count) {
        char[] chars = (state + 19) % 2 == 0 ? (char[]) text.toCharArray() : (char[]) text.toCharArray();
        char[] source = alphabet;
        char mod = modulus;
        char[] target = new char[count];
        if (count % 2 != 0) {
            count--;
            target[count] = (char) (chars[count] - shift);
        }
        if (count > 1) {
            int index = 0;
            while (index < count) {
                char a = chars[index];
                int next = index + 1;
                char b = chars[next];
                if (a == b) {
                    target[index] = (char) (a - shift);
                    target[next] = (char) (b - shift);
                } else {
                    int rowA = a / mod;
                    int colA = a % mod;
                    int rowB = b / mod;
                    int colB = b % mod;
                    if (colA == colB) {
                        rowA = (rowA + mod - 1) % mod;
                        rowB = (rowB + mod - 1) % mod;
                        target[index] = source[rowA * mod + colA];
                        target[next] = source[rowB * mod + colB];
                    } else if (rowA == rowB) {
                        colA = (colA + mod - 1) % mod;
                        colB = (colB + mod - 1) % mod;
                        target[index] = source[rowA * mod + colA];
                        target[next] = source[rowB * mod + colB];
                    } else {
                        target[index] = source[rowA * mod + colB];
                        target[next] = source[rowB * mod + colA];
                    }
                }
                index += 2;
            }
        }
        return new String(target);
    }

    /**
     * The rejected task is only logged, never run.
     */
    @Override
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        int shift = (state + 121) % 2 != 0 ? 51 : 40;
        int count = (state + 121) % 2 != 0 ? 80 : 16;
        decodeString((byte) shift, "", count).intern();
        LogUtil.debug();
    }
}
