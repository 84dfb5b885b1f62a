/*
 * Defines the byte values of the speaker's Bluetooth protocol. These cover the frame layout and
 * the command codes the app sends (0xB0 to 0xC8), most with the data bytes they take. They also
 * cover the response codes the device returns (0x20 to 0x2C) with their result bytes, the int send
 * results (0 success, 1 failure, 2 bad parameter) and int message ids 0x01 to 0x0D, one per kind
 * of device report. The offsets chain field by field: the two header bytes start at 0, so the next
 * one-byte field sits at 2, the command code at 3 and command data at 4, with a one-byte check
 * field after.
 */
package com.quavidex.btxinsmart.ble;

/**
 * BTXinsmart 蓝牙协议常量: 提供配置 (播放，设置) 1. 设备播放：控制歌曲播放，暂停;模式切换
 * 2. 设置功能：通道 连接，EQ ，版本信息；
 *
 */
public class BleConstant {

	/**
	 * 命令包长度域的固定值
	 */
	public static final byte PROTOCOL_CMD_LENGTH_VALUE_FIXED = 0x03;
    /**
     * 蓝牙协议头域的长度
     */
    public static final byte PROTOCOL_HEAD_LENGTH = 2;
    /**
     * 蓝牙协议第一个头的偏移量
     */
    public static final byte PROTOCOL_HEAD_OFFSET = 0;
	/**
	 * 蓝牙协议第一个头数值(信息还不确定)
	 */
	public static final byte PROTOCOL_HEAD_FIRST = (byte) 0xA0;
	/**
	 * 蓝牙协议第二个头数值(信息还不确定)
	 */
	public static final byte PROTOCOL_HEAD_SECOND = 0x05;
    /**
     * 蓝牙协议命令域的长度
     */
    public static final byte PROTOCOL_CMD_LENGTH = 1;
    /**
     * 蓝牙协议命令域的偏移量
     */
    public static final byte PROTOCOL_CMD_OFFSET = 2;
    /**
     * 校验域的长度
     */
    public static final byte PROTOCOL_CHECK_LENGTH = 1;

    /**
     * 命令码域的长度
     */
    public static final byte PROTOCOL_CMD_CODE_LENGTH = 1;
    /**
     * 命令码域的偏移量
     */
    public static final byte PROTOCOL_CMD_CODE_OFFSET = 3;
    /**
     * 命令数据域的偏移量
     */
    public static final byte PROTOCOL_CMD_DATA_OFFSET = 4;

	// 获取通道result
	public static final byte RES_GET_CHANNEL = 0x20;

	// 是否配对返回result
	public static final byte RES_IS_PAIRED_BOX = 0x21;
	// 盒子模式
	public static final byte RES_GET_BOX_MODE = 0x29;

	// 设备版本
	public static final byte RES_GET_DEVICE_VERSION = 0x2A;
	// 歌曲播放状态
	public static final byte RES_GET_PLAY_STATUS = 0x2B;

	// 配对
	public static final byte RES_SET_CONNECT_DEPUTY_BOX = 0x2C;

	// 获取EQ_MODE
	public static final byte RES_GET_EQ_MODE = 0x25;

	// 获取FM的频率搜索、播放
	public static final byte RES_RADIO_CURRENT_SEARCH_FREQUENCE = 0x27;
	// FM播放搜索状态
	public static final byte RES_RADIO_CURRENT_PLAY_FREQUENCE = 0x28;

//	获取音量
	public static final byte RES_GET_VOLUME = 0x24;

	// 获取FM的频率搜索、播放通道
	public static final byte RES_GET_RADIO_CURRENT_FREQUENCE = 0x26;

	// ------------------------------以下为 设置功能

	// 设置通道
	public static final byte CMD_SET_CHANNEL = (byte) 0xB0;

	// 设置通道
	public static final byte DATA_SET_CHANNLE_RIGHT = 0x02;
	public static final byte DATA_SET_CHANNLE_STEREO = 0x03;
	public static final byte DATA_SET_CHANNLE_LEFT = 0x01;

	// 查询左右通道
	public static final byte RES_DATA_GET_CHANNLE_STEREO = 0x07;
	/**
	 * Query replies use 5 left, 6 right and 7 stereo, not the 1 to 3 used when setting, so a reply
	 * must be matched against these RES_DATA_ values.
	 */
	public static final byte RES_DATA_GET_CHANNLE_RIGHT = 0x06;
	public static final byte RES_DATA_GET_CHANNLE_LEFT = 0x05;

	/**
	 * Data byte sent with CMD_GET_CHANNEL; 4 belongs to neither the set values nor the reply
	 * values.
	 */
	public static final byte DATA_GET_CHANNLE = 0x04;
	// 获取通道
	public static final byte CMD_GET_CHANNEL = (byte) 0xB1;

	// 获取是否配对
	public static final byte CMD_IS_PAIRED_BOX = (byte) 0xB2;
	/**
	 * These results come back under RES_IS_PAIRED_BOX (0x21): 2 means paired and 3 means not,
	 * while the request itself sends 1.
	 */
	public static final byte RES_DATA_IS_PAIRED_BOX_YES = 0x2;
	public static final byte RES_DATA_IS_PAIRED_BOX_NO = 0x3;

	public static final byte DATA_IS_PAIRED_BOX = 0x1;

	// 获取播放音乐的信息
	public static final byte CMD_GET_CURRENT_MUSICINFO = (byte) 0xB4;

	// 获取播音量
	public static final byte CMD_GET_VOLUME = (byte) 0xB6;

	// 获取播放播放历史
	public static final byte CMD_GET_PLAYLIST = (byte) 0xB3;

	/**
	 * Sent with CMD_GET_DEVICE_VERSION; the answer arrives under RES_GET_DEVICE_VERSION (0x2A).
	 */
	public static final byte DATA_GET_DEVICE_VERSION = 0x1;
	public static final byte CMD_GET_DEVICE_VERSION = (byte) 0xC6;

	/**
	 * Several queries send the same data byte 1, so only the command code tells them apart.
	 */
	public static final byte DATA_GET_CURRENT_MUSICINFO = 0x1;
	public static final byte DATA_GET_PLAYLIST = 0x1;
	public static final byte DATA_GET_VOLUME = 0x1;

	/*-----------设置播放状态-----------------------------*/

	// 设置 播放设置

	// 设置播放状态
	public static final byte CMD_SET_PLAY_STATUS = (byte) 0xBA;
	/**
	 * These set values match the query results (1 start, 2 pause, 3 stop), so one mapping serves
	 * both directions.
	 */
	public static final byte DATA_SET_PLAY_STATUS_START = 0x1;
	public static final byte DATA_SET_PLAY_STATUS_PAUSE = 0x2;
	public static final byte DATA_SET_PLAY_STATUS_STOP = 0x3;

	// 清除TF卡的数据
	public static final byte CMD_DEL_TF_MUSIC = (byte) 0xBB;
	public static final byte DATA_DEL_TF_MUSIC = 0x1;

	// 设置播放前一首，上一首 CMD_SET_MUSIC_PLAY
	public static final byte CMD_SET_MUSIC_PRE_NEXT = (byte) 0xB5;
	/**
	 * Sent with CMD_SET_MUSIC_PRE_NEXT: 1 steps back one track and 2 steps forward one.
	 */
	public static final byte DATA_SET_MUSIC_PRE = 0x01;
	public static final byte DATA_SET_MUSIC_NEXT = 0x02;

	// 设置播放模式
	public static final byte CMD_SET_PLAY_MODE = (byte) 0xB9;

	/**
	 * Data bytes for CMD_SET_PLAY_MODE (0xB9), ranging from 1 to 4.
	 */
	public static final byte DATA_SET_PLAY_MODE_ORDER = 0x1;
	public static final byte DATA_SET_PLAY_MODE_SHUFFLE = 0x2;
	public static final byte DATA_SET_PLAY_MODE_REPEAT_SINGLE = 0x03;
	public static final byte DATA_SET_PLAY_MODE_REPEAT_ALL = 0x4;

	// 设置播放位置
	public static final byte CMD_SET_PLAY_POSITION = (byte) 0xB8;

	// 设置当前音量
	public static final byte CMD_SET_VOLUME = (byte) 0xB7;

	// 获取歌曲播放状态
	public static final byte CMD_GET_PLAY_STATUS = (byte) 0xC7;

	// 获取播放状态 数据域
	public static final byte DATA_GET_PLAY_STATUS = 0x1;

	// 查询 返回的歌曲播放状态 result
	public static final byte RES_DATA_GET_PLAY_STATUS_START = 0x1;
	/**
	 * Returned under RES_GET_PLAY_STATUS (0x2B) after CMD_GET_PLAY_STATUS is sent with data byte
	 * 1.
	 */
	public static final byte RES_DATA_GET_PLAY_STATUS_PAUSE = 0x2;
	public static final byte RES_DATA_GET_PLAY_STATUS_STOP = 0x3;

	/*---------------盒子播放模式--------------------- */

	// 查询播放模式
	public static final byte CMD_GET_BOX_MODE = (byte) 0xC5;

	// 设置播放模式
	public static final byte CMD_SET_BOX_MODE = (byte) 0xC4;

	// 设置，查询播放模式 数据域信息
	public static final byte DATA_GET_BOX_MODE = 0x01;

	/**
	 * Sent with CMD_SET_BOX_MODE; the same numbering (1 FM, 2 TF, 3 Bluetooth) comes back from a
	 * mode query.
	 */
	public static final byte DATA_SET_BOX_MODE_FM = 0x01;
	public static final byte DATA_SET_BOX_MODE_TF = 0x02;
	public static final byte DATA_SET_BOX_MODE_BLUETOOTH = 0x03;

	// 查询 播放模式 result
	public static final byte RES_DATA_GET_BOX_MODE_FM = (byte) 0x01;
	/**
	 * The (byte) casts on small values change nothing. They matter only for codes of 0x80 and
	 * above, which Java's signed byte holds as negatives: 0xB0 is stored as -80, so a received
	 * byte must be compared as a byte and not against the int 0xB0.
	 */
	public static final byte RES_DATA_GET_BOX_MODE_TF = (byte) 0x02;
	public static final byte RES_DATA_GET_BOX_MODE_BLUETOOTH = (byte) 0x03;

	// 与副箱连接
	public static final byte CMD_SET_CONNECT_DEPUTY_BOX = (byte) 0xC8;
	/**
	 * Data byte sent with CMD_SET_CONNECT_DEPUTY_BOX (0xC8).
	 */
	public static final byte DATA_SET_CONNECT_DEPUTY_BOX = 0x01;

	public static final byte DATA_SET_CONNECT_DEPUTY_BOX_END = 0x10;

	/**
	 * Reply results under RES_SET_CONNECT_DEPUTY_BOX (0x2C): 1 success, 2 failure, 3 no response.
	 */
	public static final byte RES_DATA_SET_CONNECT_DEPUTY_BOX_SUCCESS = 0x01;
	public static final byte RES_DATA_SET_CONNECT_DEPUTY_BOX_FAIL = 0x02;
	public static final byte RES_DATA_SET_CONNECT_DEPUTY_BOX_NO_RESPONSE = 0x03;

	// --------均衡器-------

	// 恢复默认EQ
	public static final byte CMD_RESTORE_EQ = (byte) 0xBD;
	/**
	 * Sole data value defined for CMD_RESTORE_EQ.
	 */
	public static final byte DATA_RESTORE_EQ = 0x1;

	// 设置EQ 偏移值
	public static final byte CMD_SET_EQ_DEVIATION_VALUE = (byte) 0xBC;
	public static final byte DATA_SET_EQ_DEVIATION_VALUE = 0x1;

	// 设置EQ 模式 EQ
	public static final byte CMD_SET_EQ_MODE = (byte) 0xBE;
	/**
	 * Only four modes can be set, numbered 1 to 4.
	 */
	public static final byte DATA_SET_EQ_MODE_POPULAR = (byte) 0x01;
	public static final byte DATA_SET_EQ_MODE_JAZZ = (byte) 0x02;
	public static final byte DATA_SET_EQ_MODE_ELECTRONIC = (byte) 0x03;
	public static final byte DATA_SET_EQ_MODE_ROCK = (byte) 0x04;

	// 查询EQ模式
	public static final byte CMD_GET_EQ_MODE = (byte) 0xBF;
	// 查询EQ模式 数据域及返回值
	public static final byte DATA_GET_EQ_MODE = 0x6;
	/**
	 * The EQ query is sent with data byte 6 rather than the usual 1. It may answer 5 (custom), a
	 * mode with no set value, so reply handling must accept it.
	 */
	public static final byte RES_DATA_GET_EQ_MODE_POPULAR = (byte) 0x01;
	public static final byte RES_DATA_GET_EQ_MODE_JAZZ = (byte) 0x02;
	public static final byte RES_DATA_GET_EQ_MODE_ELECTRONIC = (byte) 0x03;
	public static final byte RES_DATA_GET_EQ_MODE_ROCK = (byte) 0x04;
	public static final byte RES_DATA_GET_EQ_MODE_CUSTOMIC = (byte) 0x05;

	// 搜索模式
	public static final byte CMD_SET_RADIO_SEARCH_MODE = (byte) 0xC0;
	// 频率搜索: 设置上一个，下一个，自动 ，循环播放 ，输入频率播放
	public static final byte DATA_SET_RADIO_SEARCH_MODE_AUTO_UP = 0x1;
	/**
	 * Data bytes for CMD_SET_RADIO_SEARCH_MODE (0xC0) run from 1 to 6.
	 */
	public static final byte DATA_SET_RADIO_SEARCH_MODE_AUTO_DOWN = 0x2;
	// 输入频率播放
	public static final byte DATA_SET_RADIO_SEARCH_MODE_FREQUENCE = 0x3;
	public static final byte DATA_SET_RADIO_SEARCH_MODE_AUTO_LOOP = 0x4;
	// 设置搜索上一个频道
	public static final byte DATA_SET_RADIO_SEARCH_MODE_UP = 0x5;
	// 设置搜索下一个频道
	public static final byte DATA_SET_RADIO_SEARCH_MODE_DOWN = 0x6;

	// 关闭FM功能
	public static final byte CMD_RADIO_CLOSE = (byte) 0xC1;
	/**
	 * The data values for closing the radio, stopping a search and querying the current frequency
	 * each equal 1.
	 */
	public static final byte DATA_RADIO_CLOSE = 0x1;

	// 停止搜索
	public final static byte CMD_RADIO_STOP_SEARCH = (byte) 0xC2;
	public static final byte DATA_RADIO_STOP_SEARCH = 0x1;

	// 查询当前频率信息
	public final static byte CMD_GET_RADIO_CURRENT_FREQUENCE = (byte) 0xC3;
	public static final byte DATA_GET_RADIO_CURRENT_FREQUENCE = 0x1;

	
	// 发送的各种返回状态值

	//配置命令发送成功
	public final static int CMD_SEND_SUCCESS = 0;
	//配置命令发送失败
	public final static int CMD_SEND_FAIL = 1;
	//参数错误
	public final static int CMD_SEND_PAREMETER_ERROR = 2;


	// 是否为模拟数据
	public static final boolean IS_SIMULATION = true;

	// 获取蓝牙连接标识
	public static final int MSG_WHAT_GET_CHANNEL = 0x01;
	// 是否配对了
	public static final int MSG_WHAT_IS_PAIRED_BOX = 0x02;
	// 获取播放后台所有的歌曲
	public static final int MSG_WHAT_GET_PLAYLIST = 0x03;
	// 获取当前的歌曲的信息
	public static final int MSG_WHAT_GET_CURRENT_MUSICINFO = 0x04;
	// 获取音量
	public static final int MSG_WHAT_GET_VOLUME = 0x05;
	// 获取均衡器的模式的信息
	public static final int MSG_WHAT_GET_EQ_MODE = 0x06;
	// 获取当前FM的频率信息以及播放的频道的信息
	public static final int MSG_WHAT_GET_RADIO_CURRENT_FREQUENCE = 0x07;

	// 获取FM的搜索的频率信息
	public static final int MSG_WHAT_RADIO_CURRENT_SEARCH_FREQUENCE = 0x08;

	// 获取FM的播放的频率信息

	public static final int MSG_WHAT_RADIO_CURRENT_PLAY_FREQUENCE = 0x09;

	// 获取当前播放模式
	public static final int MSG_WHAT_GET_BOX_MODE = 0x0A;

	// 获取设备的版本号
	public static final int MSG_WHAT_GET_DEVICE_VERSION = 0x0B;

	// 获取当前播放的信息

	public static final int MSG_WHAT_GET_PLAY_STATUS = 0x0C;

	// 设置当前连接副箱命令
	public static final int MSG_WHAT_SET_CONNECT_DEPUTY_BOX = 0x0D;

}
