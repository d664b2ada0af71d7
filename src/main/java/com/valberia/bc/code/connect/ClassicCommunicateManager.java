package com.valberia.bc.code.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.valberia.bc.code.base.CommunicateManager;
import com.valberia.bc.code.base.ValberiaDevice;
import com.valberia.bc.code.callback.CommunicateCallback;
import com.valberia.bc.code.tools.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Classic Bluetooth RFCOMM transport for one ValberiaDevice. connect starts a listening server
 * socket and a client connection. Once the client socket connects, DataReadThread opens the
 * streams, calls syncData and forwards each received chunk to valberiaDevice.onDataReceived.
 */
public class ClassicCommunicateManager extends CommunicateManager {

    /*通信相关属性*/
    private BluetoothDevice device;
    private BluetoothSocket socket = null;
    private BluetoothServerSocket serverSocket = null;
    boolean established = false;
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private boolean connected=false;
    private ListenThread listenThread;
    private ConnectThread connectThread;
    private ValberiaDevice valberiaDevice;
    private Context context;
    private CommunicateCallback callback;

    private Thread timeoutThread;


    /*数据交互相关属性*/
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Reused by every read. Only the first bytesRead bytes hold data from the latest read.
     */
    byte[] buffer = new byte[2048];
    int bytesRead = 0;


    /*串口蓝牙服务名称*/
    public static final String rfcommServiceName = "btspp";

    private String tag="ClassicCommunicateManager";


    /**
     * 默认构造
     */
    public ClassicCommunicateManager (){
    }

    /**
     * 初始化相关参数
     * <p>
     * 此操作用于设置蓝牙设备
     * @param context  上下文
     * @param valberiaDevice 对应的蓝牙设备
     *
     */
    public ClassicCommunicateManager(Context context, ValberiaDevice valberiaDevice) {
        // valberiaDevice must not be null. The remote device is taken from it here, and
        // ConnectThread always connects to this device, not to the one passed to connect. The
        // no-argument constructor leaves it null, so connect relies on this constructor.
        this.device= valberiaDevice.getDevice();
        this.context=context;
        this.valberiaDevice=valberiaDevice;
    }


    /**
     *  启动连接
     *
     *  此操作会启动服务端监听线程,客户端连接线程
     *
     * @param btDevice 蓝牙设备对象
     * @param connectCallback 连接回调
     */
    @Override
    public void connect(BluetoothDevice btDevice, CommunicateCallback connectCallback) {
        Log.e(tag,"启动连接");
        Log.e(tag,"设备名称"+btDevice.getName());
        callback = connectCallback;
        // The listener starts first and gets 500 ms to open its server socket before the client
        // thread starts; ConnectThread then waits another 500 ms. An interrupt during this wait is
        // only printed, and the connect still goes ahead.
        listenThread = new ListenThread();
        listenThread.start();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        connectThread = new ConnectThread();
        connectThread.start();


    }

    @Override
    public void disconnect() {
        closeSocket();
    }


    /**
     * 建立连接后,你可以随时通过此方法写入数据
     * @param data byte[]格式
     */
    @Override
    public void write(byte[] data) {
        // outputStream is set only by DataReadThread after the socket connects, so a write before
        // that is dropped with a log line. Write failures are logged and not passed on.
        if (outputStream!=null) {
            try {
                outputStream.write(data);
                Log.e(tag,"写入命令" + Utils.bytesToHexString(data));
            } catch (IOException e) {
                Log.e(tag,"写入失败");
                e.printStackTrace();
            }
        }else {
            Log.e(tag,"建立连接失败");
        }
    }

    private void closeSocket(){
        try {
            // Closing the socket makes a blocked read in DataReadThread throw, which ends its
            // loop, and closing the server socket ends a blocked accept. Clearing connected stops
            // the loop at its next check.
            if (socket!=null){
            socket.close();}
            if (serverSocket!=null){
            serverSocket.close();}
        } catch (IOException e) {
            e.printStackTrace();
        }
        connected=false;
        if (listenThread!=null){
        listenThread.interrupt();}
        if (connectThread!=null){
        connectThread.interrupt();}
    }


    private class ListenThread extends Thread {
        @Override
        public void run() {
            try {
                // Both threads use the same UUID, so the server record and the client socket refer
                // to one serial-port service. accept blocks until a peer connects. The socket it
                // returns is not stored; all traffic goes through the client socket from
                // ConnectThread.
                serverSocket =adapter.listenUsingRfcommWithServiceRecord(rfcommServiceName, UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                serverSocket.accept();
                Log.e(tag,"服务端连接成功");
            } catch (Exception e) {
                Log.e(tag,"服务器连接失败");
                e.printStackTrace();
            }
        }
    }

    private class ConnectThread extends Thread {
        @Override
        public void run() {
            try {
                sleep(500);
                socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                timeoutThread= new Thread(){
                    @Override
                    public void run() {
                        try {
                            sleep(100000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!established){
                        }
                    }
                };
                timeoutThread.start();
                // Blocks until the link is up or throws. On failure no read thread starts, the
                // socket is closed and the callback gets failure 3, as a BLE link that never
                // connects does.
                socket.connect();
                connected=true;
                established=true;
                new DataReadThread().start();
            } catch (Exception e) {
                //can not connect
                closeSocket();
                callback.onCommunicateFailed(3);
            }
        }
    }

    private class DataReadThread extends Thread {
        @Override
        public void run() {
            Log.e(tag,"设备连接上");
            //设备连接上的时候,立即获取流,方便后面的数据读写操作
            try {
                // Streams are opened once here so write can use outputStream. The 500 ms pause
                // comes before syncData is called.
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                sleep(500);
                //通道打开后,立即请求同步数据
                valberiaDevice.syncData();
            }catch (Exception e){
                Log.e(tag,"获取流出错"+e.toString());
            }

            while (connected) {
                try {
                    inputStream = socket.getInputStream();
                    // read blocks until data arrives and returns whatever is available.
                    // onDataReceived therefore gets arbitrary chunks, which may be part of a
                    // device packet or more than one. Results of 0 and -1 are not forwarded.
                    bytesRead = inputStream.read(buffer);
                    if (bytesRead > 0) {
                        Log.e(tag,"读取到数组长度" + bytesRead);
                        // Copied out so the next read into buffer cannot change the array already
                        // handed on.
                        byte[] valberiaData = new byte[bytesRead];
                        for (int i = 0; i < valberiaData.length; i++) {
                            valberiaData[i] = buffer[i];
                        }
                        // 打印原始数据
                        Log.e(tag,"读取到设备数据" + Utils.bytesToHexString(valberiaData));
                        valberiaDevice.onDataReceived(valberiaData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Log.e(tag,"读取数据出现异常关闭流");
                        inputStream.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                }
            }
            Log.e(tag,"DataRead线程关闭");
        }
    }
}
