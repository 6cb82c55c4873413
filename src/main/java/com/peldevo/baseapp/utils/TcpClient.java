/*
 * Runs on its own thread, opening a TCP connection to port 8080 of the given host and reading text
 * in chunks of up to 100 chars. For each chunk with more than five comma-separated fields it posts
 * the sixth field to the handler as what 100. Reading ends when the peer closes, when isRun is
 * false at the next loop check, or on any exception, which is only printed.
 */
package com.peldevo.baseapp.utils;

import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;

/**
 * TCPclient
 * 
 */
public class TcpClient extends Thread {
	public boolean isRun = true;
	private Handler handler;
	private String Ip;

	public TcpClient(String Ip, Handler handler) {
		this.Ip = Ip;
		this.handler = handler;
	}

	@Override
	public void run() {
		reciverMessage();
		super.run();
	}

	/**
	 * 接收消息
	 */
	private void reciverMessage() {

		try {
			Socket s = new Socket(InetAddress.getByName(Ip), 8080);
			s.setKeepAlive(true);
			s.setSoTimeout(10000000);

			InputStream ips = s.getInputStream();
			InputStreamReader reader = new InputStreamReader(ips);
			for (; isRun;) {
				char[] cbuf = new char[100];
				int len = reader.read(cbuf);// 阻塞式
				if (len < 0) {// 设备关闭了连接
					break;
				}

				StringBuilder sb = new StringBuilder(100);
				sb.append(cbuf, 0, len);
				// Each read's chunk is split on its own, with no joining across reads; e.g.
				// "a,b,c,d,e,42" posts "42".
				if (sb.toString().split(",").length > 5) {
					String result = sb.toString().split(",")[5];
					System.out.println(result);
					Message msg = new Message();
					msg.what = 100;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
