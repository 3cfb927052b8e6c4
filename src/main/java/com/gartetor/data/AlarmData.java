package com.gartetor.data;

import java.io.Serializable;

/**
 * Implements Serializable, so renaming, retyping or removing fields changes its serialized form.
 */
public class AlarmData  implements Serializable{

	public boolean flag;//闹钟总状态开关  true 开  false 关
	public int weeks;//weeks 叠加所选择的星期几   weeks 转二进制后代表  一星期七天的开关
	

	public int hour;
	public int min;
}
