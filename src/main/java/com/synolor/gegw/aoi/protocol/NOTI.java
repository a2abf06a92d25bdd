/*
 * Models the NOTI push message on top of NotiPostBase, adding the sender SP, SP name, task id,
 * caching and timing fields, push type and push property. setValue reads them after the base class
 * has filled its own fields, and requires the cache headers only when transMod is 1; validate adds
 * SP and address rules, and addHeader writes the fields back out. Values written as KEY=value are
 * read back by taking the text after the first '=', so SrcSP "SPID=12" stores "12" and
 * round-trips.
 */
package com.synolor.gegw.aoi.protocol;

import java.io.Serializable;
import java.util.Map;

import unnamed.AoiMessageException;
import unnamed.AoiStatusException;

public class NOTI extends NotiPostBase implements Serializable {
	private AoiMethod messageType = AoiMethod.NOTI;
	private String srcSP;
	private String spName;
	protected boolean needCache; 
	/**
	 * Both start at -1 as unset: addHeader writes ExpireTime only when it is above 0, and Timing
	 * only when it is not -1.
	 */
	protected long expireTime = -1;
	protected int timing = -1;
	private String taskId;
	private int pushType;
	private String pushProperty;
	private static final long serialVersionUID = 1156916745279314621L;
	

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	@Override
	public AoiMethod getType(){
		return messageType;
	}
	
	@Override
	public void validate() throws AoiStatusException {
		// After the base checks, srcSP must be set, the source must be an APPID and the
		// destination must not be, and transMod must be 0 or 1; the last two rules fail with 405.
		super.validate();
		if (srcSP==null)
			throw new AoiStatusException(StatusCode._401);
		if ((dst.getType()==ClientNumberType.APPID)||(src.getType()!=ClientNumberType.APPID)){
			throw new AoiStatusException(StatusCode._405);
		}
		if (transMod < 0 || transMod > 1 ){
			throw new AoiStatusException(StatusCode._405);
		}
	}
	
	@Override
	public void addHeader(StringBuilder header) {
		appendKeyValue(header, "SrcSP", "SPID="+srcSP);
		if (spName!=null){
			appendKeyValue(header, "SPName", "SPName="+spName);
		}
		// TaskId is written only for Batch or Group destinations, as TASKID=<id>.
		if (taskId!=null&&(dst.getType()==ClientNumberType.Batch||dst.getType()==ClientNumberType.Group)){
			appendKeyValue(header, "TaskId", "TASKID="+taskId);
		}
		// The cache headers exist only in transMod 1: NeedCache is always written, as YES or NO,
		// and ExpireTime only when caching with a positive time.
		if (transMod==1){
			appendKeyValue(header, "NeedCache", this.needCache?"YES":"NO");
			if(needCache){
				if(expireTime>0)
					appendKeyValue(header, "ExpireTime", String.valueOf(expireTime));
			}
			if(timing!=-1){
				appendKeyValue(header, "Timing", timing);
			}
		}
		// A pushType of 0 is treated as unset and is not written.
		if (pushType!=0){
			appendKeyValue(header, "PushType", pushType);
		}
		if (pushProperty!=null){
			appendKeyValue(header, "PushProperty", pushProperty);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setValue(Map headers)throws AoiMessageException, AoiStatusException{
		super.setValue(headers);
		
		String value = (String) headers.get("SrcSP");
		if (value!=null){
			// The prefix is dropped only when '=' is past position 0, so "=x" is kept whole.
			if(value.indexOf("=")>0){
				this.srcSP = value.substring(value.indexOf("=")+1);
			}else{
				this.srcSP = value;
			}
		}
		
		value = (String) headers.get("SPName");
		if (value!=null){
			if(value.indexOf("=")>0){
				this.spName = value.substring(value.indexOf("=")+1);
			}else{
				this.spName = value;
			}
		}
		
		//判断NeedACK、NeedCache交叉的合理性
		if (transMod==1){
			// In transMod 1, NeedACK is only checked for presence; NeedCache must be present and
			// pass booleanJudge, and a non-numeric ExpireTime gives 401.
			if (headers.get("NeedACK")==null){
				throw new AoiMessageException(this, StatusCode._401);
			}else{
				value = (String)headers.get("NeedCache");
				if(value==null){
					throw new AoiMessageException(this, StatusCode._401);
				}else{
					this.needCache = this.booleanJudge(value);
				}
				value = (String) headers.get("ExpireTime");
				if (value!=null){
					try {
						this.expireTime = Long.parseLong(value);
					} catch (NumberFormatException e) {
						throw new AoiMessageException(this, StatusCode._401);
					}
				}
			}
		}
		
		value = (String) headers.get("TaskId");
		if (value!=null){
			if(value.indexOf("=")>0){
				this.taskId = value.substring(value.indexOf("=")+1);
			}else{
				this.taskId = value;
			}
		}
		value = (String) headers.get("Timing");
		if (value!=null){
			// Timing and PushType are parsed with no range check. A non-numeric value gives 401.
			try {
				this.timing = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				throw new AoiMessageException(this, StatusCode._401);
			}
		}
		value = (String) headers.get("PushType");
		if (value!=null){
			try {
				this.pushType = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				throw new AoiMessageException(this, StatusCode._401);
			}
		}
		value = (String) headers.get("PushProperty");
		if (value!=null){
			this.pushProperty = value;
		}
	}
	
	public String getSrcSP() {
		return srcSP;
	}

	public void setSrcSP(String srcSP) {
		this.srcSP = srcSP;
	}

	public String getSpName() {
		return spName;
	}

	public void setSpName(String spName) {
		this.spName = spName;
	}
	
	public boolean isNeedCache() {
		return needCache;
	}

	public void setNeedCache(boolean needCache) {
		this.needCache = needCache;
	}

	public int getTiming() {
		return timing;
	}

	public void setTiming(int timing) {
		this.timing = timing;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	public String getPushProperty() {
		return pushProperty;
	}

	public void setPushProperty(String pushProperty) {
		this.pushProperty = pushProperty;
	}

	@Override
	public NOTI clone() {
		// Copies each NOTI and base field through the setters; version is not copied and keeps its
		// default.
		NOTI noti = new NOTI();
		noti.setContent(getContent());
		noti.setContentEncoding(getContentEncoding());
		noti.setContentLength(getContentLength());
		noti.setDst(getDst());
		noti.setDstAppid(getDstAppid());
		noti.setExpireTime(getExpireTime());
		noti.setMSEQ(getMSEQ());
		noti.setMsgId(getMsgId());
		noti.setNeedAck(isNeedAck());
		noti.setNeedCache(isNeedCache());
		noti.setSpName(getSpName());
		noti.setSrc(getSrc());
		noti.setSrcSP(this.srcSP);
		noti.setTaskId(getTaskId());
		noti.setTiming(getTiming());
		noti.setTransMod(getTransMod());
		noti.setPushType(getPushType());
		noti.setPushProperty(getPushProperty());
		
		return noti;
	}
	
}
