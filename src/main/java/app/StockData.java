/*
 * Decodes a binary server reply into in-memory quote data: a fixed header, per-column
 * type/width/decimals entries, an attribute area, and record bytes, which are compressed when the
 * version is 3.0. parse copies the input into rawData. buildDataBase reads the header and expands
 * compressed data. resizeBuffers sizes records and bufRecords. Then a kind 1 (table) or kind 2
 * (curve) branch decodes cells and attributes. Each value carries a u16 id whose 0x7000 bits
 * choose its encoding; the id masked with 0x8fff routes it through setRecordValue, setHeaderValue,
 * setStringField or setIndexValue. appendRecords and mergeRecords combine another instance's rows
 * into this one.
 */
package app;

/**
 * 股票数据对象，用于缓存股票的行情数据，并把收到的数据解析到内存。
 */
public final class StockData extends DataTable {
	/**
	 * 原始数据
	 */
	private byte[] rawData = null;

	/**
	 * 行情数据
	 */
	public long[][] records = null;

	/**
	 * 虚拟行情数据
	 */
	public long[][] bufRecords = null;

	/**
	 * 时间
	 */
	public long time = 0;
	/**
	 * 除数
	 */
	public int decimals = 0;
	/**
	 * 周期
	 */
	public int period = 0;
	/**
	 * 股票代码
	 */
	public String code = null;
	/**
	 * 股票名称
	 */
	public String name = null;
	/**
	 * 市场
	 */
	public String exchange = null;

	/**
	 * 开始日期
	 */
	public long startDate = 0;
	/**
	 * 交易时间段表（分钟），每两个值为一段的开始和结束
	 */
	public int[] diff2MinTable = null;
	public int totalDuration = 0; // 各交易时间段的总分钟数

	/**
	 * Set from header id 33792; clear() does not reset it.
	 */
	public long totalAmount = 0;

	/**
	 * 由属性区解析出的两组表格数据
	 */
	public long[][] indexTableA = null;
	/**
	 * Second table of a type-1 attribute table. setIndexValue uses the field id to pick the row
	 * and the value's position to pick the column.
	 */
	public long[][] indexTableB = null;

	/**
	 * Filled from header ids 8 and 9.
	 */
	public long maxValue = 0, minValue = 0;
	/**
	 * Set from header id 33281 and put back to -1 by clear().
	 */
	public int m_nCurDataID = -1;
	/**
	 * Header id 34049; with transCount (34051) it is not reset by clear().
	 */
	public int totalCount = 0;
	public int currPage = 0;
	public int transCount = 0;

	// Title
	private String titleLine = null;
	/**
	 * Replaced only when every title length in the attribute area is positive, so one bad entry
	 * keeps the previous titles.
	 */
	private String[] title = null;
	public String techData = null;
	public String title2 = null;

	/**
	 * Set to true during kind 2 parsing when any column id is in the first id list. Nothing here
	 * sets it back to false, including clear().
	 */
	public boolean m_isIncrement = false;
	/**
	 * Set to true when any kind 2 column id is 7, 8, 9, 10, 11, 13 or 19. Like m_isIncrement, it
	 * is never reset here.
	 */
	public boolean m_bIsComplement = false;

	/**
	 * 逆序
	 */
	public boolean reverseOrder = false;

	/**
	 * Filled from attribute tables of type 4 or 5, one 4-byte value per entry. A block with zero
	 * entries keeps the previous array.
	 */
	long[] landmineDates = null;
	// 字段19写入的列下标
	public static byte field19Column = 5;

	/** 引用计数 */
	public int refCount = 0;
	/** K线类型 */
	public long m_longKlineType = 0;
	/** 数据无成交量，副图改用MACD */
	public boolean m_bChanged = false;

	/**
	 * 返回已存放的记录数。
	 */
	public final int getRecordCount() {
		// Counts allocated rows, not rowCount. After resizeBuffers the array holds rowOffset +
		// rowCount rows, so this can be larger than the rows just received.
		return records == null ? 0 : records.length;
	}

	/**
	 * 返回市场类型，市场标识(34050)为其十进制文本，缺省为0。
	 */
	public final int getMarketType() {
		try {
			// A null or non-numeric exchange makes parseInt throw, and the catch turns that into
			// 0.
			return Integer.parseInt(exchange);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 构造方法，构造后清空数据。
	 */
	public StockData() {
		clear();
	}

	/**
	 * 清空数据。
	 */
	public final synchronized void clear() {
		// Leaves exchange, period, maxValue/minValue, totalCount, techData, m_isIncrement, marks,
		// landmineDates and the forecast fields unchanged, so they carry over to the next parse.
		super.clear();
		rawData = null;
		time = 0;
		decimals = 0;
		records = null;
		bufRecords = null;
		code = null;
		name = null;
		startDate = 0;
		diff2MinTable = null;
		totalDuration = 0;
		indexTableA = null;
		indexTableB = null;
		currPage = 0;
		m_nCurDataID = -1;
		titleLine = null;
		title = null;
	}

	/**
	 * 返回标题数组。
	 */
	public final String[] getTitles() {
		// Returns the stored array itself, not a copy.
		return title;
	}

	/**
	 * 调整记录的存放空间，在解析后台返回的数据时使用，当有新数据到来时对已有数据进行调整。
	 */
	protected final void resizeBuffers() {

		// For curves, minRow..maxRow tracks the span of rows received so far. Example: span 0..100
		// with a block at rowOffset 100, rowCount 20 gives addRows 120 and size 120 <= 100 + 20,
		// so the span widens to 0..120. A block at 300 gives size 320 > 120, so the span restarts
		// at 300..320.
		if (kind == 2) {
			final int addRows = rowOffset + rowCount;
			// Absolute distance from the end of the new block to minRow.
			final int size = addRows > minRow ? addRows - minRow : minRow - addRows;

			if (size <= maxRow - minRow + rowCount) {
				minRow = rowOffset <= minRow ? rowOffset : minRow;
				maxRow = addRows > maxRow ? addRows : maxRow;
			} else {
				minRow = rowOffset;
				maxRow = rowOffset + rowCount;
			}

			// Existing rows are copied into a larger array only when it is too short, so it grows
			// but never shrinks.
			if (records != null && columnCount >= 3) {
				if (records.length < addRows) {
					final long buf[][] = new long[addRows][columnCount];
					for (int i = 0; i < records.length; i++) {
						for (int j = 0; j < columnCount && j < records[i].length; j++) {
							buf[i][j] = records[i][j];
						}
					}
					records = buf;
				}
			} else {
				// With no records yet, or fewer than 3 columns, a fresh array is made and any old
				// rows are dropped. The width is at least 3.
				records = new long[addRows][columnCount < 3 ? 3 : columnCount];
			}

			if (bufRecords == null || bufRecords.length < addRows) {
				final long old[][] = bufRecords;
				// bufRecords is always 6 columns wide. arraycopy moves the old row arrays into the
				// new outer array.
				bufRecords = new long[addRows][6];
				if (old != null) {
					System.arraycopy(old, 0, bufRecords, 0, old.length);
				}
			}
		} else {
			// Kinds other than 2 use the DataTable sizing.
			super.resizeBuffers();
		}
	}

	/**
	 * 解析接收下来的后台数据。
	 *
	 * @param buf   待解析的数据
	 * @param start 开始位置
	 * @return 处理后数据的长度，未解析时为0
	 */
	public final synchronized int parse(byte[] buf, int start) {
		int result = 0;
		// Records the stage reached so the error message can show where parsing failed.
		int lastStep = 0;
		try {
			lastStep = 11;
			// A null buffer or a start at or past its end returns 0 and changes nothing.
			if (buf != null && start < buf.length) {
				lastStep = 12;
				// rawData gets its own copy of the bytes from start onward. buildDataBase may
				// replace it with the expanded record layout.
				rawData = new byte[buf.length - start];
				System.arraycopy(buf, start, rawData, 0, rawData.length);
				lastStep = 13;
				// A false result skips sizing and decoding, so result stays 0.
				if (buildDataBase()) {
					lastStep = 14;
					resizeBuffers();
					lastStep = 15;
					if (kind == 1) {
						lastStep = 16;
						parseCells(rawData, dataLength);

						int pos = 0;
						int fieldDataLength = 0;
						int fieldCount;
						long fieldValue;
						String stringValue = null;
						// Table attribute layout: u16 title-line length, the title characters,
						// then a u16 length plus characters for each column, then u16 field count
						// and the fields.
						int titleLength = attributeData == null ? 0 : PacketBuffer.readLe(attributeData,
								pos, 2);
						pos += 2;
						titleLine = PacketBuffer.readChars(attributeData, pos, titleLength);
						// Lengths count characters of 2 bytes each, so the position advances by
						// twice the length.
						pos += titleLength * 2;

						boolean titlesOk = true;
						String[] titles = null;
						// Titles are read only while attribute bytes remain. When there is no
						// title block, titles stays null and title becomes null.
						if (titleLine != null && pos < attributeData.length) {
							int titleCount = getColumnCount();
							titles = new String[titleCount];
							for (int j = 0; j < titleCount; j++) {
								fieldDataLength = PacketBuffer.readLe(attributeData, pos, 2);
								pos += 2;
								// A non-positive length marks the set as invalid, but the loop
								// keeps reading so pos stays in step for the fields that follow.
								if (fieldDataLength <= 0) {
									titlesOk = false;
								} else {
									titles[j] = PacketBuffer.readChars(attributeData, pos, fieldDataLength);
									pos += fieldDataLength * 2;
								}
							}
						}
						if (titlesOk) {
							title = titles;
						}

						if (attributeData != null && pos < attributeData.length) {
							fieldCount = PacketBuffer.readLe(attributeData, pos, 2);
							pos += 2;
							// A count outside 0..100 skips the whole field list.
							if (fieldCount >= 0 && fieldCount <= 100) {
								for (int j = 0; j < fieldCount; j++) {
									int tag = PacketBuffer.readLe(attributeData, pos, 2);
									pos += 2;
									// Only string (0) and 4-byte integer (8192) encodings are read
									// in this branch. Example: tag 0xA501 has encoding 0x2000 =
									// 8192 and masked id 0x8501 = 34049, so it sets totalCount.
									switch (tag & 0x7000) {
										case 0:
											fieldDataLength = PacketBuffer.readLe(attributeData, pos, 2);
											pos += 2;
											// If readChars throws, pos does not advance and the
											// previous stringValue is passed on.
											try {
												stringValue = PacketBuffer.readChars(attributeData, pos, fieldDataLength);
												pos += fieldDataLength * 2;
											} catch (Exception ex) {
												// 字符串解析失败时沿用上一个值
											}
											setStringField(stringValue, tag & 0x8fff);
											break;
										case 8192:
											fieldValue = PacketBuffer.readLe(attributeData, pos, 4);
											pos += 4;
											setHeaderValue(fieldValue, tag & 0x8fff);
											break;
									}
								}
							}
						}
					} else if (kind == 2) {
						lastStep = 17;
						final byte[] dataBuffer = rawData;
						int cellValue = 0;
						// Record bytes start right after the header at dataLength. For compressed
						// input, buildDataBase has already laid them out record by record there.
						int dataBufferPos = dataLength;

						// First pass over the column ids only sets the two flags. It decodes
						// nothing.
						for (int a = 0; a < columnCount; a++) {
							switch (columnTypes[a] & 0x8fff) {
								case 32969:
								case 32970:
								case 32975:
								case 32976:
								case 32991:
								case 33007:
								case 33008:
								case 33009:
								case 33628:
								case 34101:
								case 34102:
								case 34108:
								case 34109:
								case 34110:
								case 34111:
								case 34112:
								case 34113:
								case 34114:
								case 34115:
								case 34148:
								case 34149:
								case 34150:
								case 34151:
									m_isIncrement = true;
									break;
								case 7:
								case 8:
								case 9:
								case 10:
								case 11:
								case 13:
								case 19:
									m_bIsComplement = true;
									break;
							}
						}
						//分析每条记录
						for (int ii = rowOffset; ii < rowOffset + rowCount; ii++) {
							for (int a = 0; a < columnCount; a++) {
								// Encoding 4096 passes through NumberUtil.toLong with 4. Encodings
								// 8192 and 12288 are stored as read. 20480 is skipped by its
								// width, and any other encoding consumes no bytes.
								switch (columnTypes[a] & 0x7000) {
									case 4096:
										cellValue = PacketBuffer.readLe(dataBuffer, dataBufferPos, columnWidths[a]);
										dataBufferPos += columnWidths[a];
										setRecordValue(NumberUtil.toLong(cellValue, 4), columnTypes[a] & 0x8fff, ii);
										break;
									case 8192:
										cellValue = PacketBuffer.readLe(dataBuffer, dataBufferPos, columnWidths[a]);
										dataBufferPos += columnWidths[a];
										setRecordValue(cellValue, columnTypes[a] & 0x8fff, ii);
										break;
									case 12288:
										cellValue = PacketBuffer.readLe(dataBuffer, dataBufferPos, columnWidths[a]);
										dataBufferPos += columnWidths[a];
										setRecordValue(cellValue, columnTypes[a] & 0x8fff, ii);
										break;
									case 20480:
										dataBufferPos += columnWidths[a];
										break;
								}
							}
						}
						// 属性区
						lastStep = 18;
						String attrText = null;
						long attrValue;
						int len;
						if (attributeData != null) {
							// Curve attribute layout: u16 tag count, then tag/value pairs. Values
							// are 4 bytes for 4096 and 8192, 2 bytes for 12288 and 8 skipped bytes
							// for 20480. Strings are a u16 length plus characters. Arrays (24576)
							// are a u16 count plus 4 bytes per entry. 0x7000 holds tables.
							int tagCount = PacketBuffer.readLe(attributeData, 0, 2);
							int attrPos = 2;
							for (int j2 = 0; j2 < tagCount; j2++) {
								int attributeFieldType = PacketBuffer.readLe(attributeData, attrPos, 2);
								attrPos += 2;
								switch (attributeFieldType & 0x7000) {
									case 4096:
									{
										attrValue = PacketBuffer.readLe(attributeData, attrPos, 4);
										attrPos += 4;
										setHeaderValue(NumberUtil.toLong((int) attrValue, 4), attributeFieldType & 0x8fff);
									}
									break;
									case 8192:
									{
										attrValue = PacketBuffer.readLe(attributeData, attrPos, 4);
										attrPos += 4;
										setHeaderValue(attrValue, attributeFieldType & 0x8fff);
									}
									break;
									case 12288:
									{
										attrValue = PacketBuffer.readLe(attributeData, attrPos, 2);
										attrPos += 2;
										setHeaderValue(attrValue, attributeFieldType & 0x8fff);
									}
									break;
									case 20480:
										attrPos += 8;
										break;
									case 0:
									{    //string
										len = PacketBuffer.readLe(attributeData, attrPos,
												2);
										attrPos += 2;
										try {
											attrText = PacketBuffer.readChars(attributeData,
													attrPos, len);
											attrPos += len * 2;
										} catch (Exception e) {
											// 字符串解析失败时沿用上一个值
										}
										// As in the table branch, a failed read keeps the previous
										// text and the same position.
										setStringField(attrText, attributeFieldType & 0x8fff);
									}
									break;
									case 24576:
									{
										len = PacketBuffer.readLe(attributeData, attrPos, 2);
										attrPos += 2;
										// The array is copied out whatever its id, but only id
										// 0x8002 is interpreted.
										byte[] buf3 = new byte[len << 2];
										System.arraycopy(attributeData, attrPos, buf3, 0, len << 2);
										attrPos += len << 2;
										switch (attributeFieldType & 0x8fff) {
											case 0x8002:
												diff2MinTable = new int[len];
												for (int j = 0; j < len; j++) {
													// Each 4-byte value is divided by 60 and stored as
													// whole minutes. Example: 34200, 41400, 46800, 54000
													// become 570, 690, 780, 900.
													diff2MinTable[j] = PacketBuffer.readLe(buf3, j << 2, 4) / 60;
												}
												// Entries are taken in start/end pairs, and an odd
												// last entry is ignored. With the example above,
												// totalDuration = (690 - 570) + (900 - 780) = 240.
												int x = len / 2;
												totalDuration = 0;
												for (int j = 0; j < x; j++) {
													totalDuration += diff2MinTable[(j << 1) + 1] - diff2MinTable[j << 1];
												}
												break;
										}
									}
									break;
									case 0x7000:
									{
										// Only the first table's type and version are read,
										// whatever the count.
										int tableCount = PacketBuffer.readLe(attributeData, attrPos, 2);
										attrPos += 2;
										if (tableCount > 0) {
											int tableType = PacketBuffer.readLe(attributeData, attrPos, 2);
											attrPos += 2;
											int tableVersion = PacketBuffer.readLe(attributeData, attrPos, 2);
											attrPos += 2;
											if (tableType == 1) {
												if (tableVersion == 0) {
													// Type 1 version 0 carries two tables: A first, then
													// B. Each has u16 rows and u16 cols, and every row
													// starts with a u16 field header followed by cols
													// 4-byte values.
													for (int j = 0; j < 2; j++) {
														int rows = PacketBuffer.readLe(attributeData, attrPos, 2);
														attrPos += 2;
														int cols = PacketBuffer.readLe(attributeData, attrPos, 2);
														attrPos += 2;
														if (j == 0) {
															indexTableA = new long[rows][cols];
														} else {
															indexTableB = new long[rows][cols];
														}
														for (int x = 0; x < rows; x++) {
															len = PacketBuffer.readLe(attributeData, attrPos, 2);
															attrPos += 2;
															int field = (len & 0x7000);
															// The masked id becomes setIndexValue's type, which
															// picks the target row; y picks the column.
															len = (len & 0x8fff);
															if (field == 4096) {
																for (int y = 0; y < cols; y++) {
																	attrValue = PacketBuffer.readLe(attributeData, attrPos, 4);
																	attrPos += 4;
																	setIndexValue(NumberUtil.toLong((int) attrValue, 4),
																			len, y, j);
																}
															} else if (field == 8192 && len == 1) {
																for (int y = 0; y < cols; y++) {
																	attrValue = PacketBuffer.readLe(attributeData, attrPos, 4);
																	attrPos += 4;
																	setIndexValue(attrValue,
																			len, y, j);
																}
															}
														}
													}
												}
											}
											// Types 4 and 5 also set the shared UI levelMode to
											// the table type. The block holds a u16 field count
											// and a u16 value count x; field id 1 with encoding
											// 8192 supplies the x values.
											if ((tableType == 5 || tableType == 4) && tableVersion == 0) {
												HexinMidlet.GetUI().levelMode = tableType;
												len = PacketBuffer.readLe(attributeData, attrPos, 2);
												attrPos += 2;
												int x = PacketBuffer.readLe(attributeData, attrPos, 2);
												attrPos += 2;
												if (x > 0) {
													landmineDates = new long[x];
												}
												for (int j = 0; j < len; j++) {
													int field = PacketBuffer.readLe(attributeData, attrPos, 2);
													attrPos += 2;
													if ((field & 0x7000) == 8192) {
														field = (field & 0x8fff);
														if (field == 1) {
															attrValue = 0;
															for (int y = 0; y < x; y++) {
																attrValue = PacketBuffer.readLe(attributeData, attrPos, 4);
																attrPos += 4;
																landmineDates[y] = attrValue;
															}
														}
													}
												}
											}
										}
									}
									break;
								}
							}
						}
					}
					// For compressed input this is the expanded length, dataLength + origLength +
					// 4, not buf.length - start.
					result = rawData.length;
				}
			}
		} catch (Exception e) {
			// Any exception leaves result at 0, though fields assigned before the failure keep
			// their new values.
			e.printStackTrace();
			HexinMidlet.GetUI().showMessage("异常4" + lastStep, "数据处理出错,请退出程序重试！ ReadStockFile" + e.toString());
		}
		return result;
	}

	/**
	 * 解析数据头部，根据解析结果 填充相关的成员变量的数据。
	 *
	 * @return true 如果解析成功，false如果解析不成功。
	 */
	private boolean buildDataBase() {
		boolean ok = false;
		int pos = 0, lastStep = 0;
		try {
			// After the first 6 bytes the layout is: u32 rowCount, u32 page/K-line value, u32
			// rowOffset, u16 dataLength, u16 recordSize, u16 columnCount. Then come 4 bytes per
			// column, and attributes fill the rest up to dataLength. Example: 3 columns end at 24
			// + 12 = 36, so dataLength 50 leaves 14 attribute bytes.
			if (parseHeader(rawData, 0)) {
				lastStep = 2;
				pos += 6;
				// 记录数
				rowCount = PacketBuffer.readLe(rawData, pos, 4);
				pos += 4;
				// 第5字节与记录数后的4字节: 表格为页面类型与页面号, 曲线为"无成交量"标志与K线类型
				if (kind == 1) {
					pageTypeCode = rawData[5];
					pageId = PacketBuffer.readLe(rawData, pos, 4);
				} else {
					m_bChanged = rawData[5] != 0;
					m_longKlineType = PacketBuffer.readLe(rawData, pos, 4);
				}
				pos += 4;
				// 记录开始位置
				rowOffset = PacketBuffer.readLe(rawData, pos, 4);
				pos += 4;
				// 头部长度
				dataLength = (short) PacketBuffer.readLe(rawData, pos, 2);
				pos += 2;
				// 每条记录的大小（字节数）
				recordSize = (short) PacketBuffer.readLe(rawData, pos, 2);
				pos += 2;
				// 列数
				columnCount = (short) PacketBuffer.readLe(rawData, pos, 2);
				pos += 2;

				// For curves, an offset of -1 appends the block at maxRow, the end of the span
				// tracked by resizeBuffers.
				if (rowOffset == -1 && kind != 1) {
					rowOffset = maxRow;
				}

				//行情数据类型、宽度、小数位
				columnTypes = new char[columnCount];
				columnWidths = new int[columnCount];
				columnDecimals = new int[columnCount];

				int i, j, x;
				lastStep = 3;
				for (i = 0; i < columnCount; i++) {
					//字段类型(即字段标识)
					columnTypes[i] = (char) PacketBuffer.readLe(rawData, pos, 2);
					pos += 2;
					//长度
					columnWidths[i] = PacketBuffer.readLe(rawData, pos, 1);
					pos += 1;
					//小数位数
					columnDecimals[i] = PacketBuffer.readLe(rawData, pos, 1);
					pos += 1;
				}
				//Attribute:加载Attribute
				int AttributeDataLen = dataLength - pos;
				lastStep = 4;
				if (AttributeDataLen > 0) {
					attributeData = new byte[AttributeDataLen];
					System.arraycopy(rawData, pos, attributeData, 0, AttributeDataLen);
				} else {
					attributeData = null;
				}
				int origLength = 0;
				//数据压缩处理
				lastStep = 5;
				if (kind == 2 || kind == 1) {
					// Only version 3.0 data is expanded. Other versions succeed with rawData
					// unchanged.
					if (versionMajor == 3 && versionMinor == 0) {
						boolean decompressError = false;
						origLength = recordSize * rowCount;
						pos = dataLength;
						// These 4 bytes are read and discarded.
						PacketBuffer.readLe(rawData, pos, 4);
						pos += 4;
						// 解压后长度，高位在前
						int field = 0;
						// The expanded length is big-endian, unlike readLe. Negative bytes get 256
						// added to read them unsigned, so 00 00 01 2C gives 300.
						for (int k = pos; k < pos + 4; k++) {
							int shifted = field << 8;
							if (rawData[k] < 0) {
								shifted += 256;
							}
							field = shifted + rawData[k];
						}
						pos += 4;
						byte buffer[] = new byte[field + 1];
						int count = 0;
						int bit;
						// The first flag byte is loaded and the first data byte is copied
						// literally. That byte becomes direct, the value that runs repeat.
						byte flags = rawData[pos++];
						byte flagBitsLeft = 8;
						count++;
						byte direct;
						buffer[0] = direct = rawData[pos++];
						// 每次先取出标志位，再移位，标志字节用完后读入下一个
						while (count < field) {
							bit = flags & 0x80;
							flags += flags;
							if (--flagBitsLeft == 0) {
								flags = rawData[pos++];
								flagBitsLeft = 8;
							}
							if (bit == 0) {
								buffer[count++] = rawData[pos++];
								buffer[count++] = direct = rawData[pos++];
								continue;
							}
							bit = flags & 0x80;
							flags += flags;
							if (--flagBitsLeft == 0) {
								flags = rawData[pos++];
								flagBitsLeft = 8;
							}
							if (bit == 0) {
								buffer[count++] = direct = rawData[pos++];
							}
							buffer[count++] = direct;
							bit = flags & 0x80;
							flags += flags;
							if (--flagBitsLeft == 0) {
								flags = rawData[pos++];
								flagBitsLeft = 8;
							}
							if (bit != 0) {
								buffer[count++] = direct;
								bit = flags & 0x80;
								flags += flags;
								if (--flagBitsLeft == 0) {
									flags = rawData[pos++];
									flagBitsLeft = 8;
								}
								if (bit != 0) {
									buffer[count++] = direct;
									buffer[count++] = direct;
									bit = flags & 0x80;
									flags += flags;
									if (--flagBitsLeft == 0) {
										flags = rawData[pos++];
										flagBitsLeft = 8;
									}
									if (bit != 0) {
										buffer[count++] = direct;
										bit = flags & 0x80;
										flags += flags;
										if (--flagBitsLeft == 0) {
											flags = rawData[pos++];
											flagBitsLeft = 8;
										}
										if (bit != 0) {
											buffer[count++] = direct;
											buffer[count++] = direct;
											buffer[count++] = direct;
											buffer[count++] = direct;
											bit = flags & 0x80;
											flags += flags;
											if (--flagBitsLeft == 0) {
												flags = rawData[pos++];
												flagBitsLeft = 8;
											}
											if (bit != 0) {
												bit = flags & 0x80;
												flags += flags;
												if (--flagBitsLeft == 0) {
													flags = rawData[pos++];
													flagBitsLeft = 8;
												}
												if (bit != 0) {
													buffer[count++] = direct;
													buffer[count++] = direct;
													buffer[count++] = direct;
													int max;
													int run;
													byte length;
													byte lowByte;
													do {
														// Run length: one byte, or two when the first has
														// its high bit set. Example: 0x05 gives 5; 0x81 0x02
														// gives (1 << 8) + 2 = 258.
														if ((length = rawData[pos++]) < 0) {
															max = run = length + 256;
														} else {
															max = length;
															run = length;
														}

														if (max > 0x7f) {
															max -= 128;
															run = max << 8;
															if ((lowByte = rawData[pos++]) < 0) {
																run += 256;
															}
															run = max = run + lowByte;
														}

														while (run-- != 0) {
															buffer[count++] = direct;
														}

													} while (max == 32767);
													continue;
												}
												buffer[count++] = direct;
												buffer[count++] = direct;
												continue;
											}
											bit = flags & 0x80;
											flags += flags;
											if (--flagBitsLeft == 0) {
												flags = rawData[pos++];
												flagBitsLeft = 8;
											}
											if (bit != 0) {
												buffer[count++] = direct;
											}
											continue;
										}
										bit = flags & 0x80;
										flags += flags;
										if (--flagBitsLeft == 0) {
											flags = rawData[pos++];
											flagBitsLeft = 8;
										}
										if (bit != 0) {
											bit = flags & 0x80;
											flags += flags;
											if (--flagBitsLeft == 0) {
												flags = rawData[pos++];
												flagBitsLeft = 8;
											}
											if (bit != 0) {
												buffer[count++] = direct;
												buffer[count++] = direct;
												buffer[count++] = direct;
												continue;
											}
											buffer[count++] = direct;
											buffer[count++] = direct;
											continue;
										}
										bit = flags & 0x80;
										flags += flags;
										if (--flagBitsLeft == 0) {
											flags = rawData[pos++];
											flagBitsLeft = 8;
										}
										if (bit != 0) {
											buffer[count++] = direct;
										}
									}
									continue;
								}
								bit = flags & 0x80;
								flags += flags;
								if (--flagBitsLeft == 0) {
									flags = rawData[pos++];
									flagBitsLeft = 8;
								}
								if (bit != 0) {
									buffer[count++] = direct;
								}
							}
						}
						// If the expanded size is not recordSize * rowCount, rawData is left as it
						// was and the method returns false.
						if (field == origLength) {
							// 解压后的数据按列存放，转回按记录存放
							byte[] data = new byte[dataLength + origLength + 4];

							// The header is copied unchanged, so offsets such as dataLength stay
							// valid in the new rawData.
							System.arraycopy(rawData, 0, data, 0, dataLength);

							count = 0;
							for (i = 0; i < recordSize; i++) {
								for (j = 0, x = dataLength + i; j < rowCount; j++) {
									data[x] = buffer[count++];
									x += recordSize;
								}
							}
							rawData = data;
						} else {
							decompressError = true;
						}
						ok = !decompressError;

					} else {
						ok = true;
					}
				} else {
					ok = true;
				}
			}
		} catch (Exception e) {
			// Any exception leaves ok false and reports the last stage reached.
			HexinMidlet.GetUI().showMessage("异常" + lastStep, "数据处理出错,请退出程序重试！ BuildDataBaseInfo" + e.toString());
		}
		return ok;
	}

	public final char[] getColumnTypes() {
		return columnTypes;
	}

	/**
	 * Stores a numeric attribute by its masked id. Unknown ids are ignored.
	 */
	private void setHeaderValue(long value, int type) {
		switch (type) {
			case 6://开始时间
				startDate = value;
				break;
			case 8:
				maxValue = value;
				break;
			case 9:
				minValue = value;
				break;
			case 407:
				HexinMidlet.GetUI();
				break;
			case 32769://除数
				// A negative divisor is replaced by 5.
				value = value < 0 ? 5 : value;
				decimals = (int) value;
				break;
			case 32772://时间
				time = value;
				break;
			case 32773://周期
				period = (int) value;
				break;
			case 33280://当前页数
				currPage = (int) value;
				break;
			case 33281:
				m_nCurDataID = (int) value;
				break;
			case 33540:
				break;
			case 33541:
				//逆序
				reverseOrder = true;
				break;
			case 33792:
				totalAmount = value;
				break;
			case 34049:
				//总页数
				totalCount = (int) value;
				break;
			case 34051:
				transCount = (int) value;
				break;
			case 34057:
				forecastYearA = (int) value;
				break;
			case 34058:
				forecastYearB = (int) value;
				break;
			case 34061:
				// Each id 34061 value is appended to marks, so repeats build a list. Example: {a}
				// becomes {a, value}. clear() does not empty it.
				int[] cells = new int[marks == null ? 1 : marks.length + 1];
				if (marks != null) {
					System.arraycopy(marks, 0, cells, 0, marks.length);
				}
				cells[cells.length - 1] = (int) value;
				marks = cells;
				break;
		}
	}

	/**
	 * Stores one cell by column id. Some ids also write the 6-wide bufRecords. Ids 18 and 407 need
	 * records at least 8 and 7 columns wide.
	 */
	private void setRecordValue(long value, int type, int row) {
		switch (type) {
			case 1:
				records[row][1] = value;
				bufRecords[row][1] = value;
				break;
			case 7:
				// For ids 7, 8, 9 and 11 on any row after the first, a value of 0 or less is
				// replaced by the previous row's column 2. Example: row 5, id 8, value 0 and
				// records[4][2] = 1234 give records[5][3] = 1234.
				if (row > 0 && value <= 0) {
					value = records[row - 1][2];
				}
				records[row][5] = value;
				break;
			case 8:
				if (row > 0 && value <= 0) {
					value = records[row - 1][2];
				}
				records[row][3] = value;
				break;
			case 9:
				if (row > 0 && value <= 0) {
					value = records[row - 1][2];
				}
				records[row][4] = value;
				break;
			case 10:
				records[row][2] = value;
				break;
			case 11:
				if (row > 0 && value <= 0) {
					value = records[row - 1][2];
				}
				records[row][2] = value;
				break;
			case 13:
				records[row][0] = value;
				break;
			case 18:
				records[row][7] = value;
				break;
			case 19:
				// Uses column field19Column, or the last column when there are too few. With
				// columnCount 4 that is column 3; with 8 it is column 5.
				records[row][columnCount <= field19Column ? columnCount - 1 : field19Column] = value;
				break;
			case 40:
				records[row][3] = value;
				break;
			case 41:
				records[row][4] = value;
				break;
			case 407:
				records[row][6] = value;
				break;
			case 1468:
			case 1469:
				records[row][0] = value;
				break;
			case 32770:
				records[row][1] = value;
				break;
			case 32969:
			case 33008:
			case 33009:
			case 33628:
			case 34101:
			case 34108:
			case 34109:
			case 34148:
				bufRecords[row][0] = value;
				records[row][0] = value;
				break;
			case 32970:
			case 34110:
			case 34111:
			case 34149:
				bufRecords[row][3] = value;
				records[row][3] = value;
				break;
			case 32975:
			case 34102:
			case 34112:
			case 34113:
			case 34150:
				bufRecords[row][2] = value;
				records[row][2] = value;
				break;
			case 32976:
			case 34114:
			case 34115:
			case 34151:
				bufRecords[row][4] = value;
				records[row][4] = value;
				break;
			case 32991:
				bufRecords[row][5] = value;
				records[row][5] = value;
				break;
			case 33007:
				bufRecords[row][4] = value;
				records[row][4] = value;
				break;
			case 33079:
				records[row][0] = value;
				break;
			case 33080:
				records[row][2] = value;
				break;
			case 33303:
				records[row][0] = value;
				break;
			case 33306:
				records[row][0] = value;
				break;
			case 33309:
				records[row][2] = value;
				break;
			case 33312:
				records[row][2] = value;
				break;
			case 33315:
				records[row][4] = value;
				break;
			case 33318:
				records[row][3] = value;
				break;
			case 33321:
				records[row][2] = value;
				break;
			case 33324:
				records[row][0] = value;
				break;
			case 33328:
				records[row][0] = value;
				break;
			case 33329:
				records[row][2] = value;
				break;
			case 33432:
				records[row][0] = value;
				break;
			case 33433:
				records[row][0] = value;
				break;
			case 35889:
				records[row][0] = value;
				break;
		}
	}

	/**
	 * Stores a text attribute by masked id. Id 33025 goes to the shared UI formula text when one
	 * exists, and unknown ids are ignored.
	 */
	private void setStringField(String value, int type) {
		switch (type) {
			case 4: //证券代码
				code = value;
				break;
			case 55: //证券名称
				name = value;
				break;
			case 32771:
				break;
			case 33024:
				if (HexinMidlet.GetUI().formula != null) {
					HexinMidlet.GetUI();
				}
				break;
			case 33025:
				if (HexinMidlet.GetUI().formula != null) {
					HexinMidlet.GetUI().formula.text = value;
				}
				break;
			case 34050://市场标识
				exchange = value;
				break;

			case 34053:
				techData = value;
				break;
			case 34052:
				title2 = value;
				break;
			case 34056:
				note = value;
				break;
			case 34059:
				forecastTextA = value;
				break;
			case 34060:
				forecastTextB = value;
				break;
		}
	}

	/** 页面号与页面类型 (表格记录头) */
	public int pageId = 0, pageTypeCode = 0;
	/** 页面附注 (属性 34056) */
	private String note = null;
	/** 业绩预测: 研究机构数、评级 (属性 34057/34058), 平均年增长率、指标名 (属性 34059/34060) */
	public int forecastYearA = 0, forecastYearB = 0;
	public String forecastTextA = null, forecastTextB = null;
	/** 加框的单元格: (行号 << 16) | 边 (属性 34061, 可重复) */
	public int[] marks = null;

	public final String getNote() {
		return note;
	}

	/** 各列的类型与编号 (列头的 u16) */
	public final char[] getLabels() {
		// Returns the same array as getColumnTypes.
		return columnTypes;
	}

	private void setIndexValue(long value, int type, int row, int list) {
		// type picks the row of the target table, and row is actually the column index. Only id 1
		// uses list to choose between A and B; the other ids always target one fixed table.
		// Example: id 455 at position 2 writes indexTableA[3][2].
		switch (type) {
			case 1:
				if (list == 0) {
					indexTableA[0][row] = value;
				} else {
					indexTableB[0][row] = value;
				}
				break;
			case 803:
				indexTableB[2][row] = value;
				break;
			case 454:
				indexTableA[4][row] = value;
				break;
			case 802:
				indexTableB[1][row] = value;
				break;
			case 455:
				indexTableA[3][row] = value;
				break;
			case 463:
				indexTableA[2][row] = value;
				break;
			case 456:
				indexTableA[1][row] = value;
				break;
		}
	}

	/**
	 * 把 p 中从 offset 起的 size 条记录接在本身前 offset 条记录之后。
	 * @param p 提供新增记录的数据。
	 * @param offset 保留的本身记录数，也是新增记录在 p 中的开始位置。
	 * @param size 从 p 中取用的记录数。
	 * @return 0
	 */
	public final int appendRecords(DataTable p, int offset, int size) {
		StockData p1 = (StockData) p;
		// Rows take p's column count. Own rows must be no wider than that, or the copy throws.
		// bufRecords is not touched.
		long[][] buf = new long[offset + size][p1.columnCount];

		// Keeps own rows 0..offset-1; indexes past this array stay zero.
		for (int i = 0; i < offset; i++) {
			if (i < records.length) {
				System.arraycopy(records[i], 0, buf[i], 0, records[i].length);
			}
		}

		// Copies p's rows at the same indexes. Example: offset 3, size 2 keeps own rows 0-2 and
		// takes p.records[3] and p.records[4].
		for (int i = offset; i < offset + size; i++) {
			System.arraycopy(p1.records[i], 0, buf[i], 0, p1.columnCount);
		}

		records = buf;
		rowCount = offset + size;
		return 0;
	}

	/**
	 * 把另一份数据中的记录合并到本身。
	 * @param p
	 * @return 新增的记录数
	 */
	public final int mergeRecords(DataTable p) {
		int i;
		// Column 1 (ids 1 and 32770) serves as the row key. Requires at least one own row, or two
		// for a two-row update.
		StockData that = (StockData) p;
		int count = 0;
		long[][] buf;
		if (that != null && that.rowCount != 0) {
			// Two incoming rows starting at the second-to-last own key overwrite the last two rows
			// (count 0). Starting at the last own key, one new row is appended (count 1).
			if (that.rowCount == 2) {
				if (that.records[0][1] == records[rowCount - 2][1]) {
					count = 0;
				} else if (that.records[0][1] == records[rowCount - 1][1]) {
					count = 1;
				}
			} else {
				// Otherwise count is the number of incoming rows whose key is beyond the last own
				// key.
				for (i = 0; i < that.rowCount; i++) {
					if (that.records[i][1] > records[rowCount - 1][1]) {
						count++;
					}
				}
			}
			if (count > 0) {
				// Appends the last count incoming rows. Example: 10 own rows ending at key 100 and
				// incoming keys 99, 100, 101 give count 1 and offset 2, so row 10 becomes
				// that.records[2] and rowCount becomes 11.
				final int offset = that.rowCount - count;
				buf = new long[rowCount + count][columnCount];
				for (int j = 0; j < rowCount + count; j++) {
					if (j < rowCount) {
						System.arraycopy(records[j], 0, buf[j], 0, columnCount);
					} else {
						System.arraycopy(that.records[offset + j - rowCount], 0, buf[j], 0, columnCount);
					}
				}
				records = buf;
				rowCount = rowCount + count;
			} else {
				// With nothing new, the last that.rowCount own rows are overwritten in place by
				// the incoming rows.
				final int offset = rowCount - that.rowCount;
				for (i = 0; i < that.rowCount; i++) {
					System.arraycopy(that.records[i], 0, records[offset + i], 0, columnCount);
				}
			}
		}
		return count;
	}
}
