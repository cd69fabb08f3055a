package com.norlanex.mdt.binding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ServiceLookup {
    private static char keyA = 60062;
    private static char keyB = 10871;
    private static char keyC = 24773;
    private static char keyD = 11361;

    /** Opaque counter stepped by the obfuscation arithmetic. */
    private static int stateCounter = 0;
    /** Opaque counter stepped by the obfuscation arithmetic. */
    private static int stateIndex = 1;

    public static final class LookupResult {
        /** Rolling helper state. */
        private static int stateP = 1;
        /** Rolling helper state. */
        private static int stateQ = 0;
        private final String serviceName;
        private final boolean available;

        LookupResult(String serviceName, boolean available) {
            this.serviceName = serviceName;
            this.available = available;
        }

        public final String getServiceName() {
            int shifted = stateQ + 90;
            int next = (shifted & ~0) + (shifted | 0xffffffff);
            stateP = next % 128;
            String serviceName = this.serviceName;
            int current = stateP;
            int sum = (current ^ 0x19) + ((current & 0x19) << 1);
            stateQ = sum % 128;
            return serviceName;
        }
    }

    public static LookupResult lookup(Context context) {
        int counter = stateCounter;
        int wide = counter | 0x1b;
        int doubled = wide << 1;
        int negated = -(~(counter & 0x1b) & wide);
        int mixed = ((doubled | negated) << 1) - (negated ^ doubled);
        stateIndex = mixed % 128;
        int parity = mixed % 2;
        // Both branches test the same thing: the service is only bound off the main thread.
        boolean offMainThread = parity != 0
                ? Looper.myLooper() != Looper.getMainLooper()
                : Looper.myLooper() != Looper.getMainLooper();
        if (!offMainThread) {
            int index = stateIndex;
            int low = index & 0x19;
            int high = -(-(index ^ 0x19 | low));
            stateCounter = (((low | high) << 1) - (high ^ low)) % 128;
            return null;
        }
        failure:
        {
            LookupResult lookupResult;
            try {
                context.getPackageManager().getPackageInfo(decodeString("").intern(), 0);
                BinderQueueConnection binderQueueConnection = new BinderQueueConnection((byte) 0);
                Intent intent = new Intent(decodeString("").intern());
                intent.setPackage(decodeString("").intern());
                if (!context.bindService(intent, binderQueueConnection, 1)) {
                    int value = stateCounter;
                    int low = value & 0x5b;
                    stateIndex = (((value ^ 0x5b | low) << 1) - ~-((value | 0x5b) & ~low) - 1) % 128;
                    break failure;
                }
                try {
                    RemoteServiceProxy remoteServiceProxy = new RemoteServiceProxy(binderQueueConnection.takeBinder());
                    lookupResult = new LookupResult(remoteServiceProxy.readLabel(), remoteServiceProxy.checkFlag());
                } finally {
                    context.unbindService(binderQueueConnection);
                }
            } catch (Exception unused) {
                break failure;
            }
            int value = stateCounter;
            int low = value & 3;
            int high = value ^ 3 | low;
            int sum = (low & high) + (high | low);
            stateIndex = sum % 128;
            if (sum % 2 != 0) {
                return lookupResult;
            }
            try {
                // Deliberate null dereference: this branch throws NullPointerException.
                ((ServiceLookup) null).baseHashCode();
                return lookupResult;
            } catch (Throwable th) {
                throw th;
            }
        }
        int shifted = stateIndex + 116;
        int next = ~shifted + ((shifted & ~0) << 1);
        stateCounter = next % 128;
        if (next % 2 == 0) {
            return null;
        }
        try {
            // Deliberate null dereference: this branch throws NullPointerException.
            ((ServiceLookup) null).baseHashCode();
            return null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /** Decodes the text two chars at a time; the first decoded char holds the length of the text that follows. */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        char[] decoded = new char[chars.length];
        char[] pair = new char[2];
        int index = 0;
        while (index < chars.length) {
            int step = stateCounter + 65;
            stateIndex = step % 128;
            pair[0] = chars[index];
            int nextIndex = index + 1;
            pair[1] = chars[nextIndex];
            PairCipher.decode(pair, keyD, keyB, keyA, keyC);
            decoded[index] = pair[0];
            decoded[nextIndex] = pair[1];
            index += 2;
            int after = stateIndex + 37;
            stateCounter = after % 128;
        }
        char length = decoded[0];
        return new String(decoded, 1, length);
    }

    /**
     * Bọc tuyến IPC để gọi vào dịch vụ từ xa.
     *
     * <p>Hai thao tác đọc theo cùng một mẫu:
     * tạo {@link Parcel}, ghi token của interface, ghi tham số nếu cần, gọi
     * {@link IBinder#transact(int, Parcel, Parcel, int)}, kiểm tra lỗi từ xa và đọc giá trị trả về.</p>
     *
     * <p>Parcel luôn được trả về pool, kể cả khi giao dịch ném lỗi.</p>
     */
    static final class RemoteServiceProxy implements IInterface {
        /** Rolling helper state. */
        private static int stateA = 1;
        /** Rolling helper state. */
        private static int stateB = 0;
        private static char keyChar = '\u0005';
        private static char[] keyTable = "".toCharArray();
        private IBinder remote;

        /** Digraph substitution over a table {@code keyChar} wide; equal pairs are only shifted down by 22. */
        private static String decodeToken(byte seed, String encoded, int size) {
            char[] chars = encoded.toCharArray();
            int step = stateB + 87;
            stateA = step % 128;
            char[] table = keyTable;
            char width = keyChar;
            char[] decoded = new char[68];
            for (int index = 0; index < 68; index += 2) {
                int first = chars[index];
                int nextIndex = index + 1;
                int second = chars[nextIndex];
                if (first != second) {
                    int firstRow = first / width;
                    int firstCol = first % width;
                    int secondRow = second / width;
                    int secondCol = second % width;
                    if (firstCol != secondCol) {
                        if (firstRow != secondRow) {
                            decoded[index] = table[firstRow * width + secondCol];
                            decoded[nextIndex] = table[secondRow * width + firstCol];
                        } else {
                            int counter = stateA + 99;
                            stateB = counter % 128;
                            int shiftedFirst = (firstCol + width - 1) % width;
                            int shiftedSecond = (secondCol + width - 1) % width;
                            decoded[index] = table[firstRow * width + shiftedFirst];
                            decoded[nextIndex] = table[secondRow * width + shiftedSecond];
                        }
                    } else {
                        int shiftedFirst = (firstRow + width - 1) % width;
                        int shiftedSecond = (secondRow + width - 1) % width;
                        decoded[index] = table[shiftedFirst * width + firstCol];
                        decoded[nextIndex] = table[shiftedSecond * width + secondCol];
                    }
                } else {
                    first -= 22;
                    decoded[index] = (char) first;
                    second -= 22;
                    decoded[nextIndex] = (char) second;
                    int counter = stateA + 11;
                    stateB = counter % 128;
                }
            }
            return new String(decoded);
        }

        RemoteServiceProxy(IBinder iBinder) {
            this.remote = iBinder;
        }

        @Override
        public final IBinder asBinder() {
            int i = stateA;
            int flipped = i & ~0x19 | ~i & 0x19;
            int carry = -(-((i & 0x19) << 1));
            int sum = (flipped & carry) + (carry | flipped);
            stateB = sum % 128;
            IBinder iBinder = this.remote;
            int i2 = stateB;
            int next = (i2 ^ 0xb) + ((i2 & 0xb) << 1);
            stateA = next % 128;
            return iBinder;
        }

        public final String readLabel() {
            try {
                int i = stateB;
                int sum = (i ^ 0x41) + ((i & 0x41) << 1);
                stateA = sum % 128;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                String label;
                try {
                    obtain.writeInterfaceToken(decodeToken((byte) 22, "", 68).intern());
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                    label = obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                int shifted = stateB + 61;
                stateA = shifted % 128;
                int current = stateA;
                int low = current & 0x7d;
                int mixed = ((current | 0x7d) & ~low) - ~(low << 1) - 1;
                stateB = mixed % 128;
                int i2 = stateB;
                int added = (i2 ^ 0x54) + ((i2 & 0x54) << 1);
                int next = ~added + ((added & ~0) << 1);
                stateA = next % 128;
                return label;
            } catch (Throwable th) {
                throw rethrowUnchecked(th);
            }
        }

        final boolean checkFlag() {
            try {
                int i = stateA;
                int sum = (i ^ 0x2c) + ((i & 0x2c) << 1) - 1;
                stateB = sum % 128;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean flag;
                boolean flagSet;
                try {
                    obtain.writeInterfaceToken(decodeToken((byte) 22, "", 68).intern());
                    obtain.writeInt(1);
                    IBinder binder = this.remote;
                    flag = false;
                    binder.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                    flagSet = obtain2.readInt() != 0;
                } catch (Throwable th) {
                    obtain2.recycle();
                    obtain.recycle();
                    throw th;
                }
                if (flagSet) {
                    int current = stateA;
                    int added = (current ^ 0x51) - ~((current & 0x51) << 1) - 1;
                    stateB = added % 128;
                    int other = stateB;
                    int next = ((other | 0x4b) << 1) - (other ^ 0x4b);
                    stateA = next % 128;
                    flag = true;
                } else {
                    int current = stateB;
                    int low = current & 0x37;
                    int high = current ^ 0x37 | low;
                    int next = ((low | high) << 1) - (high ^ low);
                    stateA = next % 128;
                }
                obtain2.recycle();
                obtain.recycle();
                int first = stateB;
                int low = first & 0x4f;
                int mixed = ((first | 0x4f) & ~low) - ~(low << 1) - 1;
                stateA = mixed % 128;
                int second = stateB;
                int added = ((second | 0x1c) << 1) - (second ^ 0x1c) - 1;
                stateA = added % 128;
                int shifted = stateB + 119 - 1;
                int next = ((shifted | 0xffffffff) << 1) - ~shifted;
                stateA = next % 128;
                return flag;
            } catch (Throwable th) {
                throw rethrowUnchecked(th);
            }
        }

        /** Rethrows any throwable, checked ones included, without declaring it. */
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private int baseHashCode() {
        return super.hashCode();
    }

    /**
     * Một lần dùng đồng bộ Binder.
     *
     * <p>Khi kết nối đến dịch vụ từ xa, lớp này nhận đối tượng Binder qua callback và đưa vào hàng đợi.
     * Nhờ đó {@link LinkedBlockingQueue#poll(long, TimeUnit)} có thể giữ luồng chờ cho đến khi Binder thực sự sẵn sàng,
     * tối đa 10 giây; quá hạn thì ném {@link TimeoutException}.</p>
     *
     * <p>Ràng buộc quan trọng: kết nối này chỉ cho phép lấy Binder một lần. Nếu lấy lần hai sẽ ném
     * {@link IllegalStateException}.</p>
     */
    static final class BinderQueueConnection implements ServiceConnection {
        /** Rolling helper state. */
        private static int stateY = 0;
        /** Rolling helper state. */
        private static int stateZ = 1;
        private final LinkedBlockingQueue binderQueue;
        private boolean connected;

        private BinderQueueConnection() {
            this.connected = false;
            this.binderQueue = new LinkedBlockingQueue(1);
        }

        BinderQueueConnection(byte b) {
            this();
        }

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            int i = stateY;
            int low = i & 5;
            int mixed = ((i ^ 5 | low) << 1) - ((i | 5) & ~low);
            stateZ = mixed % 128;
            boolean oddStep = mixed % 2 != 0;
            try {
                if (oddStep) {
                    this.binderQueue.put(iBinder);
                    return;
                }
                this.binderQueue.put(iBinder);
            } catch (Throwable th) {
                return;
            }
            try {
                // Deliberate null dereference; the NullPointerException is swallowed.
                ((BinderQueueConnection) null).baseHashCode();
            } catch (Throwable th) {
                return;
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            int i = stateZ;
            int sum = (i ^ 0x63) + ((i & 0x63) << 1);
            stateY = sum % 128;
        }

        final IBinder takeBinder() {
            try {
                int i = stateY;
                int low = i & 0x73;
                int mixed = ((i ^ 0x73 | low) << 1) - ~-((i | 0x73) & ~low) - 1;
                stateZ = mixed % 128;
                if (this.connected) {
                    throw new IllegalStateException();
                }
                this.connected = true;
                IBinder binder = (IBinder) this.binderQueue.poll(10, TimeUnit.SECONDS);
                if (binder == null) {
                    throw new TimeoutException();
                }
                int i2 = stateY;
                int next = (i2 ^ 0x63) - ~((i2 & 0x63) << 1) - 1;
                stateZ = next % 128;
                return binder;
            } catch (Throwable th) {
                throw rethrowUnchecked(th);
            }
        }

        /** Rethrows any throwable, checked ones included, without declaring it. */
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }

        private int baseHashCode() {
            return super.hashCode();
        }
    }
}
