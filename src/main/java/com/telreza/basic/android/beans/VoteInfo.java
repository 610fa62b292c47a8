/*
 * Holds a thread's poll data as text fields. Several default to "0", so an unset poll reads as not
 * special, single-choice, not voted and without voters. polloptions holds one raw map per option.
 */
package com.telreza.basic.android.beans;

import java.util.HashMap;
import java.util.List;

/**
 * 主题中的投票
 */
public class VoteInfo {
	/** 特殊主题类型，投票为1 */
	public String special = "0";
	/** 是否多选 */
	public String multiple = "0";
	/** 是否已投票 */
	public String is_vote = "0";
	public String vote_type;
	/** 投票结果是否可见 */
	public String visible;
	/** 是否公开投票人 */
	public String overt;
	/** 多选时最多可选项数 */
	public String maxchoices;
	/** 截止时间 */
	public String expiration;
	/** 投票人数 */
	public String voters = "0";
	/** 总票数 */
	public String total;
	public String max;
	/** 选项：polloptionid、polloption、votes、width、percent */
	public List<HashMap> polloptions;
}
