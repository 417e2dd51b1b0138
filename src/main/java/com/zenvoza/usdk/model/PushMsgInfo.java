package com.zenvoza.usdk.model;

import java.io.Serializable;

/**
 * 推送消息：文本消息(10000)、应用推送(10001)、更新(10002)
 */
public class PushMsgInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String type;
    public String msgId;
    public long time;
    public int showType;
    public String title;
    public String content;
    public int isForce;

    public String name;
    public long fileSize;
    public String fileHash;
    public String versionCode;
    public String versionName;
    public String packageName;
    public String downloadUrl;
    public String icon;
    public int actType;
}
