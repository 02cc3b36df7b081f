/*
 * Broadcasts an encoded sequence as UDP packets whose lengths carry the encoded values, while a
 * listener thread waits for replies. The listener counts received bytes equal to the encoder's
 * random char and sets the shared volatile mDone once five have arrived. The send loop in
 * doInBackground polls mDone and stops early. onPreExecute starts the listener on the calling
 * thread before doInBackground begins sending. onPostExecute then reports 1 or 0 to a Lua callback
 * on the GL thread and removes that callback.
 */
package com.calvoria.airkiss;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calvoria.mslict.JNIStub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AirKissTask extends AsyncTask<Void, Void, Void> {
    private static String TAG = "AirKissTask";

    /**
     * The bytes are never read; only the first size bytes go out, so each encoded value must lie
     * in 0..1500 or the packet constructor throws and that packet is skipped.
     */
    private final byte[] DUMMY_DATA = new byte[1500];
    private Context mContext;
    /**
     * Compared with signed received bytes, so only chars in 0..127 can ever match.
     */
    private char mRandomChar;
    private static final int PORT = 10000;
    private static final int REPLY_BYTE_CONFIRM_TIMES = 5;
    /**
     * Volatile because the listener thread writes it and the doInBackground thread reads it.
     */
    private volatile boolean mDone = false;
    private DatagramSocket mSocket;


    public static String LuaCBEntryKey_startAirkissConfigTask = "startAirkissConfigTask";
    private String taskResultStr;
    private AirKissEncoder mAirKissEncoder;

    public AirKissTask(Context context, final AirKissEncoder encoder) {
        mContext = context;
        mRandomChar = encoder.getRandomChar();
        mAirKissEncoder = encoder;
    }

    @Override
    protected void onPreExecute() {
        taskResultStr = null;
        //启动接收线程
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A one-second receive timeout lets the loop wake up regularly to recheck the task
                // status even when no reply comes.
                int timeout = 1000;
                byte[] buffer = new byte[15000];
                DatagramSocket udpServerSocket = null;
                try {
                    udpServerSocket = new DatagramSocket(PORT);
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    int replyByteCounter = 0;
                    udpServerSocket.setSoTimeout(timeout);
                    // The status becomes FINISHED only after onPostExecute or onCancelled, so the
                    // listener keeps running until then unless enough replies arrive first.
                    while (getStatus() != Status.FINISHED) {
                        try {
                            udpServerSocket.receive(packet);
                            byte[] receivedData = packet.getData();
                            for (int i = 0; i < packet.getLength(); i++) {
                                if (receivedData[i] == mRandomChar) {
                                    // The counter is never reset between packets, so matches add
                                    // up: a reply with 3 matching bytes followed by one with 2
                                    // reaches the limit of 5.
                                    replyByteCounter++;
                                }
                            }
                            if (replyByteCounter >= REPLY_BYTE_CONFIRM_TIMES) {
                                mDone = true;
                                break;
                            }
                        } catch (SocketTimeoutException ste) {
                            ste.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    udpServerSocket.close();
                } catch (SocketException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    private void sendPacketAndSleep(int size) {
        try {
            DatagramPacket pkg = new DatagramPacket(DUMMY_DATA, size, InetAddress.getByName("255.255.255.255"), PORT);
            mSocket.send(pkg);
            // The 4 ms pause paces the stream so packets go out one at a time rather than in a
            // burst.
            Thread.sleep(4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            mSocket = new DatagramSocket();
            mSocket.setBroadcast(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int[] encodedData = mAirKissEncoder.getEncodedData();
        for (int i = 0; i < encodedData.length; ++i) {
            sendPacketAndSleep(encodedData[i]);
            // The flags are checked only at i = 0, 200, 400, and so on, so after mDone is set up
            // to 199 more packets (about 0.8 s of sleeps) can still go out.
            if (i % 200 == 0) {
                if (isCancelled() || mDone) {
                    break;
                }
            }
        }
        if (mSocket != null) {
            mSocket.close();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // result is always null, so Lua receives {1 or 0, null}.
        final Object[] args = new Object[] {(mDone?1:0), result};
        doLuaCallBack(args);
    }

    private void doLuaCallBack(final Object[] args) {
        Log.d(TAG, "doLuaCallBack" + args);
        // queueEvent runs the call on the GL thread, where the Lua state is used.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                int r = JNIStub.CallLuaCBEntry(AirKissTask.LuaCBEntryKey_startAirkissConfigTask, args);
                Log.d(TAG, "doLuaCallBack:callLua" + String.valueOf(r) + "," + String.valueOf(args.length));
                // Removing the entry right after the call means the registered callback fires at
                // most once per registration.
                r = JNIStub.RemoveLuaCBEntry(AirKissTask.LuaCBEntryKey_startAirkissConfigTask);
                Log.d(TAG, "doLuaCallBack:removeLua" + String.valueOf(r) + "," + String.valueOf(args.length));
            }
        });
    }
}
