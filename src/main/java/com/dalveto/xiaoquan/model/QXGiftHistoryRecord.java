/*
 * Record of one gift transfer in a history list: gift image and name, gold count, sender and
 * receiver, space, yuanbao amounts, time and how the yuanbao was got. Several fields can be
 * written through two setters with different names, so whichever is called last decides the stored
 * value. All values are Strings, stored as given.
 */
package com.dalveto.xiaoquan.model;

public class QXGiftHistoryRecord extends QXModel {
	
	private String image;//礼物图片
    private String giftName;//礼物名称
    private String gold;//金条数
    private String senderName;//发送人姓名
    private String receiverName;//领取人
    private String senderId;//发送人
    private String uId;//领取人
    private String spaceId;
    private String spaceName;
    private String yuanbao;
    private String time;
    private String giftAmount;
    private String getType;//获取元宝的方式
    /**
     * ownerYuanBao is independent of yuanbao; nothing here derives one from the other.
     */
    private String ownerYuanBao;

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }


    public String getGetType() {
        return getType;
    }

    public void setGetType(String getType) {
        this.getType = getType;
    }

    public String getOwnerYuanBao() {
        return ownerYuanBao;
    }

    public void setOwnerYuanBao(String ownerYuanBao) {
        this.ownerYuanBao = ownerYuanBao;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * getGiftImage and setGiftImage read and write the same image field as getImage and setImage.
     */
    public String getGiftImage() {
        return image;
    }

    public void setGiftImage(String image){
		this.image = image;
	}
	
	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	/**
	 * setCoin overwrites gold, the field behind getGold and setGold.
	 */
	public void setCoin(String coin) {
		this.gold = coin;
	}

	public void setYuanbao(String yuanbao) {
		this.yuanbao = yuanbao;
	}

	public String getSenderName() {
		return senderName;
	}

	/**
	 * setName overwrites senderName, not a separate name field.
	 */
	public void setName(String name) {
		this.senderName = name;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String reciverName) {
		this.receiverName = reciverName;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	/**
	 * setUid stores its argument in uId, the same field that setuId writes; senderId is left
	 * unchanged.
	 */
	public void setUid(String senderId) {
		this.uId = senderId;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getGiftAmount() {
		return giftAmount;
	}

	public void setGiftAmount(String giftAmount) {
		this.giftAmount = giftAmount;
	}

	public String getYuanbao() {
		return yuanbao;
	}
}
