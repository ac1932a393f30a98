/*
 * Describes one PK: id, mode, state, result, both sides' counts, duration and end timing, the
 * opponent room, and the reward lists.
 */
package com.jalvebex.miroro.lite.bean;

import com.jalvebex.miroro.lite.utils.StatusCodes;

import java.util.List;

public class DanmuPKInfoVo
{
	public long pkId;
	/**
	 * mode starts at StatusCodes.pkModeNormal and result at StatusCodes.pkResultCancelled until
	 * they are assigned.
	 */
	public int mode = StatusCodes.pkModeNormal;
	//1:PK已过程中  2：pk完成 3：pk逃跑
	public int PKState;
	public int result  = StatusCodes.pkResultCancelled;
	//对手房间
	public DanmuOpponentRoomVo opponentRoom;
	public int pkType;
	public long receiveCount;
	public long opponentReceiveCount;
	public long maxPKDuration;
	public long remainDuration;
	public long endTimeStamp;
	public List<DanmuPKSMVo> specialMoment;
	public List<UserVo> opponentRewardList;
	public List<UserVo> rewardList;
}
