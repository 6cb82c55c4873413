/*
 * Listens on its thread for UDP datagrams on local port 2000 and forwards each trimmed payload to
 * the handler with what 1. A separate send method repeats one datagram to a host every two
 * seconds. IsThreadDisable ends both loops at their next check. closeClient closes the listening
 * socket, which makes a blocked receive throw and ends the listener.
 */
package com.peldevo.baseapp.utils;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * UDP工具类
 * 
 */
public class UdpHelper extends Thread {
	public Boolean IsThreadDisable = false;
	/**
	 * Static, so each new instance replaces the lock created by the previous one.
	 */
	private static WifiManager.MulticastLock lock;
	InetAddress mInetAddress;
	Handler handler;
	private DatagramSocket myDatagramSocket;

	public UdpHelper(WifiManager manager, Handler handler) {
		lock = manager.createMulticastLock("UDPwifi");
		this.handler = handler;
	}

	@Override
	public void run() {
		StartListen();
		super.run();
	}

	public void closeClient() {
		if (myDatagramSocket != null)
			myDatagramSocket.close();
	}

	// 监听
	public void StartListen() {
		byte[] message = new byte[1024];
		try {
			// 设置要获取的UDP端口号
			if (myDatagramSocket == null) {
				// The socket is bound once and reused if StartListen runs again; the 60 second
				// timeout makes receive throw after a minute without a packet, which ends the
				// listening loop.
				myDatagramSocket = new DatagramSocket(2000);
				myDatagramSocket.setSoTimeout(60000);
				myDatagramSocket.setBroadcast(true);
			}
			// 创建一个包，用来接受消息

			DatagramPacket datagramPacket = new DatagramPacket(message,
					message.length);
			try {
				// 接收要获取的UDP包
				// ----开启UDP包接收循环
				while (!IsThreadDisable) {
					Log.d("udpdebug", "准备接受");
					// Datagrams longer than the 1024-byte buffer are truncated to it.
					myDatagramSocket.receive(datagramPacket);
					String str = new String(datagramPacket.getData(), 0,
							datagramPacket.getLength());
					Log.d("udpdebug", "str11" + str);
					// 解析UDP消息
					String strMsg = new String(datagramPacket.getData(), 0,
							datagramPacket.getLength()).trim();

					Log.d("udpdebug", datagramPacket.getAddress()
							.getHostAddress().toString() + ":" + strMsg);

					Message newMessage = new Message();
					newMessage.obj = strMsg;
					newMessage.what = 1;
					handler.sendMessage(newMessage);

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	// 每2秒定时发送
	public void send(String message, String host, int prot) {

		// Returns at once, sending nothing, when message or host is null or empty.
		if (TextUtils.isEmpty(message) || TextUtils.isEmpty(host)) {
			Log.d("udpdebug", "信息不全");
			return;
		}
		Log.d("udpdebug", "UDP发送数据:" + message + "host:" + host + "prot:" + prot);
		try {
			// 向特定的主机按指定的端口发送UDP包
			DatagramSocket datagramSocket = new DatagramSocket();
			InetAddress local = InetAddress.getByName(host);
			int msg_length = message.getBytes().length;
			byte[] messageByte = message.getBytes();
			DatagramPacket p = new DatagramPacket(messageByte, msg_length,
					local, prot);
			try {

				// Sends the same packet every 2000 ms on the calling thread until IsThreadDisable
				// is set, so the call blocks for that whole time.
				while (!IsThreadDisable) {
					datagramSocket.send(p);
					Thread.sleep(2000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			datagramSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
