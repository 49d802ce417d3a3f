/*
 * Wraps a blocking device object behind an asynchronous, listener-based interface. Most operation
 * methods submit a task to one single-thread executor, so device calls run one at a time in
 * submission order and off the caller's thread. Each task calls the matching blocking method on
 * the shared device and collects any output into a fresh stream or holder object. It then posts
 * the int return code and the result to the UI thread handler, where the listener's onResult runs.
 * Listener registration, state and type queries pass straight through on the caller's thread.
 * rotateScreen is the exception: it starts its own thread instead of using the queue.
 */
package com.mividex.slotapi;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.mividex.ibankdevice.IBankDeviceAsync;
import com.mividex.ibankdevice.IBankDeviceCommon;
import com.mividex.util.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EsIBankDeviceAsync implements	IBankDeviceAsync {
     
    /**
     * Volatile so that a thread reading a non-null value in getInstance's unlocked first check
     * sees a fully constructed object.
     */
    private static volatile EsIBankDeviceAsync instance = null;

    /**
     * A single worker thread means tasks from every method here, and from execute(), run strictly
     * one after another in the order they were submitted, so two queued device operations never
     * overlap.
     */
    private ExecutorService signleThreadExecutor = Executors.newSingleThreadExecutor();
    
    /**
     * Obtained once in the constructor; every queued task and passthrough method works on this
     * same object.
     */
    EsIBankDevice device = null;
    
    public EsIBankDeviceAsync(Context context) {
        device = EsIBankDevice.getInstance(context);
    }
    
    /**
     * Double-checked lazy creation: the outer check skips locking once the instance exists, and
     * the inner check stops two threads that both passed the outer check from each building one.
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static EsIBankDeviceAsync getInstance(Context context) {
        if (instance == null) {
            synchronized (EsIBankDevice.class) {
                if (instance == null) {
                    instance = new EsIBankDeviceAsync(context);
                }
            }
        }
        return instance;
    }
    
    @Override
    public void addConnectStatusListener(IBankDeviceCommon.OnConnectStatusChangedListener listener) {
        // Runs directly on the caller's thread, not through the executor, so it takes effect even
        // while queued tasks are pending.
        device.addConnectStatusListener(listener);
    }

    @Override
    public void asymDecrypt(final String szPin, final int asyncAlgorithm, final int certType, final byte[] inputData, final DeviceResultEventListener<byte[]> listener) {
        signleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A new stream per call collects the device output. toByteArray copies whatever
                // was written, giving an empty array if the device wrote nothing, for example on
                // failure.
                ByteArrayOutputStream outEncData = new ByteArrayOutputStream();
                // Declared final so the inner UI-thread Runnable can capture it.
                final int ret = device.asymDecrypt(szPin, asyncAlgorithm, certType, inputData, outEncData);
                if (listener != null) {
                    // When the listener is null, the device operation still runs and its result is
                    // simply dropped.
                    ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(ret, outEncData.toByteArray());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void changePin(final String oldPin, final String newPin, final int storageID, final DeviceResultEventListener<Void> listener) {
        signleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The listener is handed to the device call as well as receiving the final
                // onResult posted below.
                final int ret = device.changePin(oldPin, newPin, storageID, listener);
                if (listener != null) {
                    ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            // No payload is delivered, so the caller learns the outcome only from
                            // ret.
                            listener.onResult(ret, null);
                        }
                    });

                }
            }
        });
    }

    @Override
    public void connect(final int deviceType,final byte[] context, final DeviceResultListener<Void> listener) {
        signleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final int ret = device.connect(deviceType, context);
                if (listener != null) {
                    ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(ret, null);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void connect(final BluetoothDevice device,final byte[] scanRecord, final DeviceResultListener<Void> listener) 
    {
        signleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // This must be qualified, because the BluetoothDevice parameter named device
                // shadows the field; a plain device here would mean the Bluetooth parameter.
                final int ret = EsIBankDeviceAsync.this.device.connect(device, scanRecord);
                if (listener != null) {
                    ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(ret, null);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void disconnect(final DeviceResultListener<Void> listener) {
        signleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final int ret = device.disconnect();
                if (listener != null) {
                    ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(ret, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Lets callers queue their own work behind any pending device operations, so it runs only
     * after those finish. A null task is ignored instead of being passed to the executor.
     */
    public void execute(Runnable task) {
        if (task != null) {
            signleThreadExecutor.execute(task);
        }
    }
    
    @Override
    public void generateCompleteP10(final String pin, final String dn, final boolean isDoubleCert, final int asymAlgorithm,
            final int usage, final int hashAlgorithm, final DeviceResultEventListener<byte[]> listener) 
    {
        signleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream outP10 = new ByteArrayOutputStream();
                // A one-element array serves as an int out-parameter for the device call. Its
                // value is not passed on: the listener receives only ret and the P10 bytes.
                int[] outSignCert = new int[1];
                final int ret = device.generateCompleteP10(pin, dn, isDoubleCert, asymAlgorithm, usage, hashAlgorithm, outSignCert, outP10);
                if (listener != null) {
                    ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(ret, outP10.toByteArray());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void getBatteryStatus(final DeviceResultListener<IBankDeviceCommon.BatteryStatus> listener) {
        signleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The device call fills this holder, and it goes to the listener as-is whatever
                // ret reports.
                final IBankDeviceCommon.BatteryStatus batteryStatus = new IBankDeviceCommon.BatteryStatus();
                final int ret = device.getBatteryStatus(batteryStatus);
                if (listener != null) {
                    ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(ret, batteryStatus);
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getConectionState() {

        // This is a synchronous read on the caller's thread. It is not queued, so it can return
        // while a connect or disconnect is still waiting in the executor.
        return device.getConectionState();
    }

    @Override
    public void getDeviceInfo(final DeviceResultListener<IBankDeviceCommon.DeviceInfo> listener) {
        signleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The holder is filled by the device call and delivered unchanged with ret.
                final IBankDeviceCommon.DeviceInfo deviceInfo = new IBankDeviceCommon.DeviceInfo();
                final int ret = device.getDeviceInfo(deviceInfo);
                if (listener != null) {
                    ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(ret, deviceInfo);
                        }
                    });
                }
            }
        });
    }

    public EsDevice getEsDevice() {
        // The field is declared as EsIBankDevice, so this test fails only when the field is null,
        // in which case null is returned.
        if (device instanceof EsIBankDevice) {
            return (device).getEsDevice();
        }
        return null;
    }

    @Override
    public int getType() {

        return device.getType();
    }

    @Override
    public void importKeyPair(final String pin, final int asymAlg,final int certType,final byte[] data, final DeviceResultListener<Void> listener) {
        signleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // There is no output payload; success or failure is conveyed by ret alone.
                final int ret = device.importKeyPair(pin, asymAlg, certType, data);
                if (listener != null) {
                    ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(ret, null);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean isConnected() {

        // connection state 2 means connected
        return getConectionState() == 2;
    }

    @Override
    public void readCertificate(final int certType,final int keypairType, final DeviceResultListener<byte[]> listener) {
        signleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // This fresh stream receives the certificate bytes; the listener gets an empty
                // array if nothing was written.
                ByteArrayOutputStream cert = new ByteArrayOutputStream();
                final int ret = device.readCertificate(certType, keypairType, cert);
                if (listener != null) {
                    ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(ret, cert.toByteArray());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void removeConnectStatusListener(IBankDeviceCommon.OnConnectStatusChangedListener listener) {
        // This runs synchronously, mirroring addConnectStatusListener.
        device.removeConnectStatusListener(listener);
    }

    @Override
    public void rotateScreen(final int rotateType, final DeviceResultListener<Void> listener) {
        // A new thread per call bypasses the single-thread queue. The rotation is not ordered
        // against queued tasks and can run at the same time as one that is in progress.
        Thread task = new Thread() {
            @Override
            public void run() {
                final int ret = device.rotateScreen(rotateType);

                if (listener != null) {
                    ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(ret, null);
                        }
                    });
                }
            }
        };

        task.start();
    }

    @Override
    public void signHashValue(final String pin, final int hashAlg, final byte[] hashValue, final DeviceResultEventListener<byte[]> listener) {
        signleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream sig = new ByteArrayOutputStream();
                // Both the signature stream and the listener are passed to the device call. The
                // final signature bytes are then copied out and posted with ret.
                final int ret = device.signHashValue(pin, hashAlg, hashValue, sig, listener);
                if (listener != null) {
                    ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(ret, sig.toByteArray());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void signMessage(final String charset, final String pin, final int hashAlg, final byte[] message,
            final DeviceResultEventListener<byte[]> listener) 
    {
        signleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream sig = new ByteArrayOutputStream();
                // Like signHashValue, but the device call takes the raw message together with a
                // charset and hash algorithm instead of a precomputed hash.
                final int ret = device.signMessage(charset, pin, hashAlg, message, sig, listener);
                if (listener != null) {
                    ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(ret, sig.toByteArray());
                        }
                    });
                }
            }
        });
    }
    
    public void signMessageInsert(final String charset, final String pin, final int hashAlg, final byte[] message,
            final DeviceResultEventListener<byte[]> listener) 
    {
        signleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream sig = new ByteArrayOutputStream();
                final int ret = device.signMessageInsert(charset, pin, hashAlg, message, sig, listener);
                if (listener != null) {
                    ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(ret, sig.toByteArray());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void verifyPin(final String pin,final int storageID,final DeviceResultEventListener<Void> listener) {
        signleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The device call sits inside this null check, so with a null listener the task
                // does nothing and the PIN is never sent to the device.
                if (listener != null) {
                    final int ret = device.verifyPin(pin, storageID, listener);
                    ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(ret, null);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void writeCertificate(final byte[] derEncodedCert,final String szPin, final int asymAlgorithm,final int usage,final DeviceResultListener<Void> listener) {
        signleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Parameters are forwarded unchanged. Only ret is reported back, with a null
                // payload.
                final int ret = device.writeCertificate(derEncodedCert, szPin, asymAlgorithm, usage);
                if (listener != null) {
                    ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(ret, null);
                        }
                    });
                }
            }
        });
    }

}
