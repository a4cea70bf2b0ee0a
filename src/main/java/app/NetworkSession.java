package app;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

import unnamed.SpeedTestScreen;

/**
 * 网络会话类 - 核心网络模块
 * 
 * 功能说明：
 * - 支持TCP和HTTP两种传输方式，由 NetConfig.isHttpMode() 决定
 * - TCP模式：接收线程循环读取socket数据包
 * - HTTP模式：会话线程通过wait/notify等待待发数据，逐包POST发送并读取响应
 * - 代际隔离机制：每次连接/重连递增generation，旧线程自检退出，
 *   防止旧连接的异步错误回调干扰新连接
 */
public final class NetworkSession implements Runnable
{
	/**
	 * 构造函数
	 * 初始化状态为未连接，启用重连
	 */
	public NetworkSession()
	{
		state = 0;
		retryEnabled = true;
		closing = false;
	}

	// ==================== 连接状态 ====================
	
	public int state;      // 当前状态（0=未连接，1=已连接）
	public boolean idle = true;  // 空闲标志（等待HTTP响应期间为false）
	
	// ==================== 核心成员变量 ====================
	
	// 代际隔离：每次新连接/重连 generation++，旧线程通过比对自检退出
	private static int generation = 0;
	private int connGeneration = 0;    // 此NetworkSession的代际号
	
	// 中转模式：HTTP请求包中写入固定会话ID 0x80
	public static boolean relayMode = false;
	
	private StreamConnection connection = null;  // 服务器连接
	private DataOutputStream outputStream;       // 输出流
	private DataInputStream inputStream;         // 输入流
	private int retryCount = 0;                  // 重连计数
	private boolean retryEnabled;                // 是否启用重连
	private boolean closing;                     // 正在关闭标志
	
	private int timeout = HexinMidlet.SESSION_LONGTIME;  // 会话定时器时长
	
	/**
	 * 接收缓冲区（静态复用）
	 */
    private static byte[] receiveBuffer = new byte[10160];
	
	private int packetLength = -1;  // 当前包长度（-1表示等待包头）
	/**
	 * The 13 header bytes are 4 marker bytes followed by a 9-byte length field.
	 */
	private byte[] header = new byte[13]; // 包头缓冲区（4字节标记 + 9字节长度区）
	
	private int headerPos = 0;
	
	private static Thread receiveThread = null; // 接收线程
	// 线程 → 停止标识，用Hashtable<Thread,boolean[]>存储
	private static Hashtable threadFlags = new Hashtable();
	private boolean[] stopFlag = null;   // 线程停止标识（设置true通知线程退出）
	
	private static Thread connectThread = null;   // 连接线程

	public static int serverCount = 0;    // 服务器总数
	private static int attemptCount = 0;  // 尝试计数
	public static int serverOffset;       // 服务器索引偏移
	private static int failCount = 0;     // 跳过的服务器计数
	
	// 当前服务器地址和端口
	public static String address = null;
	public static String port = null;
	
	private long lastSendTime = 0;  // 最后发送时间
	private int pendingCount = 0;   // 待处理请求计数
	
    private byte[] pendingData = null;
    private int pendingLength = 0;
    // 最近一次send()的数据，useQueued()时赋给pendingData
    private byte[] queuedData = null;
    private int queuedLength = 0;

	private long responseTime;  // 响应时间

	private static int sessionId = 0; // 会话ID（服务器返回，用于会话保持）
	
	// 耗时统计
	private long roundTrip = 0;
	
    /**
     * 递增连接代际号
     * 每次新连接或重连时调用，旧线程通过比对判断是否已过时应自行退出
     */
    private static int nextGeneration() {
        generation++;
        // Wrapping back to 1 keeps the counter in 1..20000. A connGeneration of 0 therefore only
        // exists before this session's first connect.
        if (generation > 20000) generation = 1;
        return generation;
    }
	 
	/**
	 * 设置会话定时器时长
	 * 
	 * @param ms 时长（毫秒）
	 */
	public final void setTimeout(int ms)
	{
		timeout = ms;
	}

	/**
	 * 设置中转模式
	 */
	public static void setRelayMode(boolean enabled)
	{
		relayMode = enabled;
	}

	/**
	 * 将配置键值对存入全局配置表
	 */
	public static void putConfig(String key, String value)
	{
		AppState.config.put(key, value);
	}

	/**
	 * 设置服务器总数，总是设为1，参数不使用
	 * 
	 * @param count 服务器数量
	 */
	public static void setSingleServer(int count)
	{
		serverCount = 1;
	}

	/**
	 * 前进到下一台服务器
	 * 
	 * @return true=还有可用服务器，false=全部耗尽
	 */
	public static boolean advanceServer()
	{
		if(attemptCount < serverCount)
		{
			attemptCount++;
			if (AppState.useServerManager)
			{
				// 从服务器管理器取下一台服务器的地址和端口
				SpeedTestScreen.currentIndex++;
				setServer(AppState.serverManager.getServerAddress(), AppState.serverManager.getServerPort());
			}
			else
			{
				selectServer();
			}
			return true;
		}
		return false;
	}

	/**
	 * 重置所有计数并重新选择服务器
	 */
	public static void reset()
	{
		attemptCount = 0;
		failCount = 0;
		selectServer();
	}

	/**
	 * 设置当前服务器地址和端口
	 * 
	 * @param addr 服务器地址（为空时使用默认地址）
	 * @param newPort 端口（为空时使用默认端口）
	 */
	public static void setServer(String addr, String newPort)
	{
		if(addr != null&&newPort != null)
		{
			address = addr;
			port = newPort;
			return;
		}
		
		if (NetConfig.isHttpMode())
		{
			address = ServerDefaults.httpAddress;
			port = ServerDefaults.httpPort + "";
		} 
		else 
		{
			address = ServerDefaults.tcpAddress;
			port = ServerDefaults.tcpPort + "";
		}
	}
	
	/**
	 * 选择服务器 - 支持服务器列表和失败回退机制
	 * 
	 * 功能说明：
	 * - 按顺序遍历服务器，跳过被禁用的服务器
	 * - HTTP：读取httpaddr/httpport
	 * - TCP：读取tcpaddr/tcpport
	 */
	public static void selectServer()
	{
		if (serverCount <= 0) return;
		// 服务器选择：(尝试计数 + 偏移) % 总数
		int index = (attemptCount + serverOffset) % serverCount;
		
		String enableFlag;

		// 检查该服务器是否启用（selectenableN为"0"表示禁用）
		if((enableFlag = (String)AppState.config.get("selectenable" + index)) != null && enableFlag.equals("0"))
		{
			// 该服务器未启用，跳过继续找下一台
			if(++ failCount >= serverCount) return;
			serverOffset++;
			selectServer();
			return;
		}
		else 
		{
			// 从配置表读取对应服务器地址和端口
			if (NetConfig.isHttpMode())
			{
				address = (String)AppState.config.get("httpaddr" + index);
				port = (String)AppState.config.get("httpport" + index);
			}
			else
			{
				address = (String)AppState.config.get("tcpaddr" + index);
				port = (String)AppState.config.get("tcpport" + index);
			}
			setServer(address, port); // 表中没有地址或端口的服务器用默认设置
		}
	}
	
	/**
	 * 打开socket连接（TCP模式）
	 * HTTP模式直接返回true，无需建立连接
	 */
	private boolean openSocket()
	{
		// HTTP模式不需要建立socket连接
		if(NetConfig.isHttpMode())
		{
			return true;
		}
		
		if(state == 0)
		{
			// 分配此次连接的代际号
			connGeneration = nextGeneration();
			try
			{
				// 建立TCP连接：读写模式，启用超时异常
				connection = (StreamConnection)Connector.open("socket://" + address + ":" + port, Connector.READ_WRITE, true);
				retryCount = 0;
				outputStream = new DataOutputStream(connection.openOutputStream());
				inputStream = new DataInputStream(connection.openInputStream());
			}
			catch(Exception e)
			{
				// 连接失败，清理资源
				if (!relayMode) closeStreams();
				if (relayMode)
				{
					// In relay mode the current attempt only reports the probe result and leaves
					// the streams to the caller.
					if (connGeneration == generation) AppState.serverManager.onProbeResult(SpeedTestScreen.UNREACHABLE);
					else closeStreams();
				}
				else if (!HexinMidlet.GetMidlet().isConnected() && connGeneration == generation - 1)
				{
					HexinMidlet.GetMidlet().retryConnect();
				}
				return false;
			}
			
			// 连接成功，启动接收线程并通知上层
			state = 1;
			startReceiver();
			if (relayMode)
			{
				HexinMidlet.GetMidlet().SendMessage(6, 1, 0);
			}
			else
			{
				HexinMidlet.GetMidlet().SendMessage(0, 1, 0);
			}
		}
		return true;
	}

	/**
	 * 线程入口
	 * 
	 * 逻辑说明：
	 * - 未连接时：打开socket后返回
	 * - TCP：循环读取网络数据包
	 * - HTTP：循环发送数据并接收响应
	 */
	public final void run()
	{
		if(state == 0)
		{
			openSocket();
			return;
		}

		boolean[] flags;   // 线程停止标识数组
		// Threads started by connect() for TCP are never put in threadFlags. Once the state is 1,
		// such a thread returns here.
		if((flags = (boolean[])threadFlags.get(Thread.currentThread())) == null) return;
		// 主循环：直到被通知停止
		while(!flags[0])
		{
			if(!NetConfig.isHttpMode()) // ====== TCP模式 ======
			{
				readPacket:
				{
					try
					{
						if (AppState.getProtocolMode() == 1)
						{
							// 阶段：读4字节包头标记（0xFD）
							headerPos = 0;
							while(headerPos < 4)
							{
								if (!isActive(flags)) break readPacket;
								
								byte b = inputStream.readByte();
								if(b == -3)
								{
									header[headerPos++] = -3;
								}
								else
								{
									headerPos = 0;
								}
							}
							
							if (AppState.timingEnabled && pendingCount <= 0)
							{
								lastSendTime = System.currentTimeMillis();
							}
							
							// 阶段：读十六进制文本长度区 + 包数据
							if (isActive(flags))
							{
								inputStream.readFully(header, 4, 9);
								
								if (isActive(flags))
								{
									synchronized (receiveBuffer)
									{
										int i;
										// Trailing zero bytes of the length field are padding, and
										// byte 12 is never used. The remaining bytes are
										// hexadecimal text. Example: '1','A','0',0,0,... gives
										// i=6, so "1A0" = 416 bytes. An all-zero field tries to
										// parse a NUL character and throws, which goes to the
										// generic catch.
										for (i = 11; i > 4 && header[i] == 0; --i);
										packetLength = Integer.parseInt(new String(header, 4, i - 3),16);
										// The shared buffer only grows here. Packets no larger
										// than its current size reuse it.
										if (receiveBuffer == null || packetLength > receiveBuffer.length)
											receiveBuffer = new byte[packetLength];
										
										if (isActive(flags))
										{
											inputStream.readFully(receiveBuffer, 0, packetLength);
											// A 4-byte packet is read to keep the stream aligned,
											// but it is not passed on.
											if(packetLength != 4)
											{
												if(AppState.timingEnabled)
													recordRoundTrip();
												HexinMidlet.GetMidlet().OnReceive(receiveBuffer, packetLength);
											}
											packetLength = -1;
										}
									}
								}
							}
						}
						else if (AppState.getProtocolMode() == 0 || AppState.getProtocolMode() == 4)
						{
							// 包格式：4字节0xFD标记 + 8字节二进制长度 + 1字节
							while (true)
							{
								// closing is set by handleError when retries are off. A 100 ms
								// grace period lets it be cleared before the connection is torn
								// down.
								if (closing) { sleepQuietly(100); if (closing) { resetReadState(); if (relayMode) { if (connGeneration == generation) AppState.serverManager.onProbeResult(SpeedTestScreen.MODE_DOUBLE); else disconnect(); } else disconnect(); } break; }
								// 阶段1：读4字节0xFD标记
								int lastByte = -1;
								// This local counter hides the field, so resetReadState() does not
								// affect it.
								int headerPos = 0;
								while (headerPos < 4)
								{
									// At end of stream readUnsignedByte throws EOFException, which
									// is handled as an IOException below.
									lastByte = inputStream.readUnsignedByte();
									if (lastByte == 253)
										header[headerPos++] = (byte) lastByte;
									else
										headerPos = 0;
								}
								
								if (!isActive(flags)) break;
								
								if (AppState.timingEnabled && pendingCount <= 0)
								{
									lastSendTime = System.currentTimeMillis();
								}
								
								// 阶段2：读其余9字节包头
								int idx = 4;
								while (idx < 13)
								{
									lastByte = inputStream.read();
									header[idx++] = (byte) lastByte;
								}
								
								// Only a header whose last byte is 0 carries a length. Any other
								// header is dropped, and the scan restarts at the next 0xFD
								// marker.
								if (lastByte == 0) // 包头末字节为0时解析包长度
								{
									byte[] lenBytes = new byte[8];
									System.arraycopy(header, 4, lenBytes, 0, 8);
									int packetLength = (int) NumberUtil.toLong(lenBytes);
									
									if (!isActive(flags)) break;
									
									if (packetLength > 0)
									{
										// Each packet gets a new array, which hides the shared
										// buffer. The callback can keep the array without it being
										// overwritten.
										byte[] receiveBuffer = new byte[packetLength];
										int readCount = 0;
										int dataRead = 0;
										
										while (dataRead != packetLength && readCount != -1)
										{
											readCount = inputStream.read(receiveBuffer, dataRead, packetLength - dataRead);
											if (readCount == -1) throw new IOException("连接已关闭");
											dataRead += readCount;
										}
										if (AppState.timingEnabled) recordRoundTrip();

										if (!isActive(flags)) break;
										
										HexinMidlet.GetMidlet().OnReceive(receiveBuffer, packetLength);
									}
								}
							}
						}
					}
					catch(IOException e)
					{
						if (AppState.timingEnabled && pendingCount > 0) pendingCount--;
						resetReadState();
						if (relayMode)
						{
							if (connGeneration == generation) AppState.serverManager.onProbeResult(SpeedTestScreen.MODE_DOUBLE);
							else disconnect();
						}
						else
						{
							disconnect();
						}
					}
					catch(Exception e)
					{
						if (AppState.timingEnabled && pendingCount > 0) pendingCount--;
						resetReadState();
						if (relayMode)
						{
							if (connGeneration == generation) AppState.serverManager.onProbeResult(SpeedTestScreen.MODE_DOUBLE);
							else disconnect();
						}
						else
						{
							disconnect();
						}
					}
				}
				// Mode 1 reads one packet per pass and then pauses 100 ms. Other protocol modes
				// read nothing and just poll at this rate.
				sleepQuietly(100);
				continue;
			}
			else // ====== HTTP模式 ======
			{
				// false means the send loop has ended. If this thread is still current, a
				// replacement thread takes over and this one exits.
				if(sendHttp(flags)) continue;
				if (isActive(flags)) startReceiver();
				break;
			}
		} // while结束
		// 线程结束，清理标识
		Object removed = threadFlags.remove(Thread.currentThread());
		new StringBuffer().append("remove thread ").append(removed.toString()).toString();
	}

	/**
	 * 建立连接 - 供其他类调用的入口
	 * HTTP模式直接启动会话线程，TCP模式由新线程异步打开socket
	 * 
	 * @return 总是true
	 */
	public final boolean connect()
	{
		if (NetConfig.isHttpMode())
		{
			// HTTP模式无需建立socket，直接就绪
			state = 1;
			startReceiver();
			if (relayMode)
				HexinMidlet.GetMidlet().SendMessage(6, 1, 0);
			else
				HexinMidlet.GetMidlet().SendMessage(0, 1, 0);
		}else
		{
			connectThread = new Thread(this);
			if (!AppState.skipSessionTimer)
			{
				if (!HexinMidlet.isShowMain)
				{
					HexinMidlet.SetSessionTimer(HexinMidlet.SESSION_TIME);
				}
			}
			connectThread.start();
		}
		return true;
	}
	
	/**
	 * 启动接收线程
	 * 按登录状态设置会话定时器时长，并分配新的代际号
	 */
	private void startReceiver()
	{
		if (HexinMidlet.isConnected)
		{
			timeout = HexinMidlet.SESSION_SHORTTIME;
		}
		else
		{
			timeout = HexinMidlet.SESSION_LONGTIME;
		}
		retryCount = 0;
		closing = false;
		// Opening a TCP socket already took one generation. Starting the receiver takes another,
		// so only the receiver's number counts as current afterwards.
		connGeneration = nextGeneration(); // 新连接/重连时分配代际号，旧线程自检退出
		// Each receive thread gets its own flag array. Stopping an older thread cannot touch the
		// flag of the thread that replaced it.
		stopFlag = new boolean[] { false };
		receiveThread = new Thread(this);
		threadFlags.put(receiveThread, stopFlag);
		receiveThread.start();
	}

	/**
	 * 断开连接：停止当前接收线程、关闭流并通知上层
	 */
	public final void disconnect()
	{
		idle = true;
		// Only the current generation may stop the receive thread. closeStreams then advances the
		// generation.
		if (connGeneration == generation) cancelWait();
		closeStreams();
		// 通知上层已断开连接
		HexinMidlet.GetMidlet().SendMessage(5, 0, 0); 
	}

	/**
	 * 关闭所有流并通知连接状态
	 */
	private void closeStreams()
	{
		// Only the session holding the current generation may mark the app offline. Bumping the
		// generation here turns every thread and pending callback of this connection stale, so
		// their generation checks fail from now on.
		boolean wasGlobal = (connGeneration == generation);

		if (wasGlobal)
		{
			HexinMidlet.isOnLine = false;
			HexinMidlet.connError();
			nextGeneration();
		}

		state = 0;

		if (outputStream != null)
		{
			try { outputStream.close(); } catch (IOException ignored) {}
			outputStream = null;
		}
		if (inputStream != null)
		{
			try { inputStream.close(); } catch (IOException ignored) {}
			inputStream = null;
		}
		if (connection != null)
		{
			try { connection.close(); } catch (IOException ignored) {}
			connection = null;
		}
		HexinMidlet.GetMidlet().SendMessage(2, 0, 0);
		if (sessionId == 0)
		{
			state = 0;
		}

	}

	// ==================== wait/notify 线程同步 ====================
	
	/**
	 * 唤醒会话线程（当有新数据时调用）
	 */
	private synchronized void wakeUp()
	{
		notify();
	}
	
	/**
	 * 等待新数据（当没有数据时会话线程等待）
	 */
	private synchronized void waitForData()
	{
		try
		{
			// The check and the wait share the monitor that send() uses to set pendingData and
			// notify. A wakeup therefore cannot slip between them. A wakeup without data, as from
			// cancelWait, ends the loop through the exception below.
			if (pendingData == null) wait();
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * 唤醒等待中的线程并标记停止
	 * 仅当前代(connGeneration==generation)才允许唤醒，过时线程不干扰新线程
	 */
	private synchronized void cancelWait()
	{
		try
		{
			if(receiveThread != null && connGeneration == generation)
			{
				boolean[] flags;
				if((flags = (boolean[])threadFlags.get(receiveThread)) != null)
				{
					flags[0] = true;
				}
				notify();
			}
		}
		catch(Exception e)
		{
		}
	}

	// ==================== HTTP模式发送 ====================
	
	/**
	 * 执行HTTP发送请求
	 * 
	 * 流程：
	 * 1. 建立HTTP连接（可选：经WAP网关代理）
	 * 2. 写入会话ID和数据
	 * 3. 读取响应
	 * 4. 按会话ID处理响应
	 * 
	 * @return true时会话线程继续循环
	 */
	private boolean sendHttp(boolean[] flags)
	{
		HttpConnection httpConn = null;//HTTP连接
		
		InputStream httpInputStream = null;//输入流
		OutputStream httpOutputStream = null;//输出流
		
		boolean success = false;//返回值
		boolean failed = false;//失败标志
		boolean responded = false;//已打开响应流
		try
		{
			// 主循环
			while(!flags[0])
			{
				// 无待发数据时等待唤醒
                if (pendingData == null)
				{
					waitForData();
				}
				if (pendingData == null)
				{
					throw new NullPointerException("发送数据为空");
				}
				
				// 检查是否被中断
				if (!isActive(flags)) break;
				
				// 取出数据并清空
				byte[] sendData;
				int sendLength;
				synchronized (this)
				{
					sendData = pendingData;
					sendLength = pendingLength;
					pendingData = null;
				}
				
				if (!isActive(flags)) break;
				
				// 建立HTTP连接
				if(NetConfig.useWapProxy())
				{
					// 经WAP网关代理
                    if (AppState.getNetworkType() == 2)
						httpConn = (HttpConnection)Connector.open("http://10.0.0.200:80/", Connector.READ_WRITE, true);
					else 
						httpConn = (HttpConnection)Connector.open("http://10.0.0.172:80/", Connector.READ_WRITE, true);
					// 设置目标地址
					String target = address + ":" + port;
					httpConn.setRequestProperty("X-Online-Host", target);
				}
				else httpConn = (HttpConnection)Connector.open("http://" + address + ":" + port, Connector.READ_WRITE, true);
				
				// 设置请求头
				httpConn.setRequestProperty("Content-Type", "application/octet-stream");
				httpConn.setRequestProperty("Accept", "application/octet-stream, */*");
				httpConn.setRequestMethod("POST");
				
				if (NumberUtil.logEnabled)
				{
					NumberUtil.sendCount ++;
					new StringBuffer().append(NumberUtil.logPrefix).append(NumberUtil.sendCount).toString();
				}
				
				// 将会话ID写入包中第9~12字节
                byte[] sessionIdBytes = new byte[4];
                if (relayMode) PacketBuffer.writeLe(0x80, sessionIdBytes, 0, 4);
                else PacketBuffer.writeLe(sessionId, sessionIdBytes, 0, 4);
                System.arraycopy(sessionIdBytes, 0, sendData, 9, 4);
				
				// 发送数据：从第9字节（含会话ID）到包尾
				httpOutputStream = httpConn.openOutputStream();
				for(int i = 9; i < sendLength; i++)
				{
					httpOutputStream.write(sendData[i]);
				}
				
				// 等待服务器响应
				long sentTime = System.currentTimeMillis();
				// send() reads idle=false as "blocked waiting for a response" and starts a new
				// session thread instead of waiting.
				idle = false;  // 等待响应期间标记忙碌
				httpInputStream = httpConn.openInputStream();
				idle = true;
				responded = true;
				if (!isActive(flags)) break;
				if(httpInputStream == null)
				{
					failed = true;
					break;
				}
				// 检查HTTP响应状态码（接受200/301/302）
				int httpStatus = httpConn.getResponseCode();
				if (httpStatus != 200 && httpStatus != 302 && httpStatus != 301)
				{
					throw new IOException("服务器响应错误: " + httpStatus);
				}

				responseTime = System.currentTimeMillis();
				// getLength() is -1 when the server gives no length. The else branch then reads
				// until the stream ends.
				int available = (int)httpConn.getLength();
				byte[] responseData = null;
				
				if(available > 0)
				{
					int dataRead = 0;
					int readCount = 0;
					responseData = new byte[available];
					
					while(dataRead != available && readCount != -1)
					{
						readCount = httpInputStream.read(responseData, dataRead, available - dataRead);
						if (readCount == -1) throw new IOException("响应不完整");
						dataRead += readCount;
					}
				} 
				else // 长度未知时读到流结束
				{
					ByteArrayOutputStream chunkBuffer = new ByteArrayOutputStream();
					int data = 0;
					while ((data = httpInputStream.read()) != -1)
					{
						chunkBuffer.write(data);
					}
					responseData = chunkBuffer.toByteArray();
					available = responseData.length;
				}
				HexinMidlet.Cancel(1);
				if(!isActive(flags)) break;
				
				// A response shorter than the 4-byte session ID counts as a failure. The loop
				// would continue, unless the finally block starts a reconnect.
				if(available < 4)
				{
					failed = true;
					success = true;
					break;
				}

				int    responseSessionId = PacketBuffer.readLe(responseData, 0, 4);
				// With no session ID yet, the first response's ID is adopted.
				if(sessionId == 0)
				{
					sessionId = responseSessionId;
				}
				// 会话ID匹配且带0x80标识：有效响应，去掉4字节会话ID后回调
				if(responseSessionId != -1 && responseSessionId != 0 && responseSessionId == sessionId && responseSessionId != -1 && (responseSessionId & 0x80) != 0)
				{
					available -= 4;
					receiveBuffer = new byte[available];
					System.arraycopy(responseData, 4, receiveBuffer, 0, available);
					if (isActive(flags))
					{
						if (relayMode)
						{
							roundTrip = responseTime - sentTime;
							HexinMidlet.GetMidlet().OnReceive(receiveBuffer, available);
						}
						else if (available != 4)
						{
							roundTrip = responseTime - sentTime;
							long elapsed;
							if (AppState.timingEnabled && (elapsed = System.currentTimeMillis() - lastSendTime) > 0L) AppState.lastRoundTrip = elapsed;
							boolean wasConnected = HexinMidlet.GetMidlet().isConnected();
							HexinMidlet.GetMidlet().OnReceive(receiveBuffer, available);
							// 本次处理后才连上且主界面未显示：清除登录状态
							if (!wasConnected && HexinMidlet.GetMidlet().isConnected() && !HexinMidlet.isShowMain)
							{
								HexinMidlet.isConnected = false;
								Marquee.enabled = false;
								HexinMidlet.isLogIn = false;
								failed = true;
							}
						}
						else
						{
							// 仅4字节数据时不回调
							failed = true;
						}
						success = true;
					}
					break;
				}

				// Without the 0x80 bit the same packet is put back and posted again on a new
				// connection.
				if ((responseSessionId & 0x80) == 0)
				{
					// 未带0x80标识：重新发送本包
	                if(AppState.timingEnabled)
					{
						long elapsed;
						if((elapsed = System.currentTimeMillis() - lastSendTime) > 0L) AppState.lastRoundTrip = elapsed;
						lastSendTime = System.currentTimeMillis();
					}
					httpOutputStream.close();
					httpInputStream.close();
					httpConn.close();
					synchronized (this)
					{
						pendingData = sendData;
						pendingLength = sendLength;
					}
					continue;
				}

				// 会话ID不符：清除会话ID并通知上层
				sessionId = 0;
				state = 0;
				HexinMidlet.GetMidlet().SendMessage(0, 1, 0);
				failed = true;
				success = true;
				break;
			}
			
		}
		catch(Exception e)
		{
			if (isActive(flags)) failed = true;
		}
		finally
		{
			if (AppState.timingEnabled && pendingCount > 0) pendingCount--;
			idle = true;
			if (relayMode && failed)
			{
				if (connGeneration == generation)
				{
					if (responded) AppState.serverManager.onProbeResult(SpeedTestScreen.MODE_DOUBLE);
					else AppState.serverManager.onProbeResult(SpeedTestScreen.UNREACHABLE);
				}
			}
			else
			{
				if (pendingData == null && isActive(flags) && connGeneration == generation)
				{
					HexinMidlet.connError();
				}
				
				// Setting the flag and returning false ends this thread, so only the reconnect
				// continues.
				if(failed && isActive(flags) && !HexinMidlet.GetMidlet().isConnected() && connGeneration == generation)
				{
					flags[0] = true;
					success = false;
					HexinMidlet.GetMidlet().retryConnect();
				}
			}
			if(httpOutputStream != null)
			{
				try
				{
					httpOutputStream.close();
				}
				catch(Exception e)
				{
				}
			}
			
			if(httpInputStream != null)
			{
				try
				{
					httpInputStream.close();
				}
				catch(Exception e)
				{
				}
			}
			
			if(httpConn != null)
			{
				try
				{
					httpConn.close();
				}
				catch(Exception e)
				{
				}
			}
		}
		return success;
	}
	
	/**
	 * 重置读取状态机 - 清理残留状态防止下次误判
	 */
	private void resetReadState()
	{
		packetLength = -1;
		headerPos = 0;
	}

	/**
	 * 使最近一次send()的数据作为当前待发包
	 */
	public final void useQueued()
	{
		pendingData = queuedData;
		pendingLength = queuedLength;
	}

	/**
	 * 重置sessionId=0
	 */
	public static void resetSessionId()
	{
		sessionId = 0;
	}

	/**
	 * 发送数据
	 * 
	 * 流程说明：
	 * 1. 记录queuedData/queuedLength
	 * 2. TCP未连接时先打开socket
	 * 3. HTTP模式：唤醒会话线程异步发送
	 * 4. TCP模式：直接写入输出流（任何异常均转入错误处理）
	 * 
	 * @param data 数据
	 * @param length 长度
	 * @return 是否成功
	 */
	public final boolean send(byte[] data, int length)
	{
		// A length of 0 or less means the whole array. An empty array is treated as a successful
		// no-op.
		if (length <= 0) length = data.length;
		if (length <= 0) return true;
		queuedData = data;
		queuedLength = length;
		// On an unconnected TCP session the data is only stored in queuedData, not written. false
		// tells the caller nothing was sent.
		if(state == 0 && !NetConfig.isHttpMode())
		{
			openSocket();
			return false;
		}

		try
		{
			if (AppState.timingEnabled)
			{
				pendingCount++; 
				lastSendTime = System.currentTimeMillis();
			}
			
			if(NetConfig.isHttpMode())
			{
				// 会话线程仍在运行但正在等待响应时，重启会话线程
				if (!stopFlag[0] && !idle)
				{
					restartSession();
				}
				synchronized (this)
				{
					pendingLength = length;
					pendingData = data;
				}
				// 会话线程已停止时重新连接
				if (stopFlag[0])
				{
					connect();
				}
				else
				{
					if (timeout > 0) HexinMidlet.SetSessionTimer(timeout);
				}
				wakeUp();
			}
			else
			{
				outputStream.write(data, 0, length);
				outputStream.flush();
				if (NumberUtil.logEnabled)
				{
					NumberUtil.sendCount++;
					new StringBuffer().append(NumberUtil.logPrefix).append(NumberUtil.sendCount).toString();
				}
			}
		}
		catch(IOException e) { handleError(); return false; }
		catch(Exception e) { handleError(); return false; }
		return true;
	}

	/**
	 * 记录请求往返耗时；无待处理请求时耗时放大3倍
	 */
	private void recordRoundTrip()
	{
		long elapsed;
		if((elapsed = System.currentTimeMillis() - lastSendTime) > 0L) AppState.lastRoundTrip = elapsed;
		// When no request is pending, the measured time is tripled. Example: 50 ms is stored as
		// 150 ms.
		if(pendingCount > 0)
		{
			pendingCount--;
		}
		else
		{
			if(elapsed > 0L) AppState.lastRoundTrip*=3;
		}
	}

	/**
	 * 发送失败/异常处理
	 * 中转模式：当前代上报错误，过时的TCP连接直接断开。
	 */
	private void handleError()
	{
		if (AppState.timingEnabled && pendingCount > 0) pendingCount--;
		if (relayMode)
		{
			if (connGeneration == generation)
			{
				if (NetConfig.isHttpMode())
				{
					AppState.serverManager.onProbeResult(SpeedTestScreen.UNREACHABLE);
				}
				else
				{
					AppState.serverManager.onProbeResult(SpeedTestScreen.MODE_DOUBLE);
				}
			}
			else if (!NetConfig.isHttpMode())
			{
				disconnect();
			}
			return;
		}
		// 主界面未显示时触发重连
		if (!HexinMidlet.isShowMain && connGeneration == generation)
		{
			HexinMidlet.GetMidlet().retryConnect();
			return;
		}
		if(!NetConfig.isHttpMode())
		{
			if(!retryEnabled)
			{
				if (connGeneration == generation) HexinMidlet.connError();
				// Marks the TCP read loop in modes 0/4 to tear down after its grace period.
				closing = true;
				return;
			}
			disconnect();
			retryCount++;
			// 本连接为断开前的当前代（断开时代际已递增）时重新连接
			if (connGeneration == generation - 1)
			{
				connect();
				return;
			}
		}
		else
		{
			if (connGeneration == generation) HexinMidlet.connError();
		}
	}
	
	/**
	 * 安全休眠（忽略中断异常）
	 */
	private static void sleepQuietly(long ms)
	{
		try
		{
			// No sleep happens if no receive thread has ever been started.
			if (receiveThread != null)
				Thread.sleep(ms);
		}
		catch(InterruptedException e)
		{
		}
	}
	
	/**
	 * 检查线程是否仍然有效：未被通知停止且仍是当前接收线程
	 */
	private static boolean isActive(boolean[] flags)
	{
		// A thread stays active only while its own flag is clear and it is still the latest
		// receive thread. Starting a new receiver silently retires every earlier one.
		return !flags[0] && Thread.currentThread() == receiveThread;
	}
	
	public final void restartSession()
	{
		cancelWait();
		startReceiver();
	}
	
	public final long getRoundTrip()
	{
		return roundTrip != 0 ? roundTrip : 0L;
	}
}
