/*
 * A serializable bean returned by every point claim: doSign, the two doubling calls, and the daily
 * and newbie task rewards.
 */
package com.jallenia.base.data.bean;

import java.io.Serializable;

/**
 * A reward just received: [receivePoint] points, the new totals [point] and [money], and the
 * secret that doubles it once. accountType 1: the account may be offered membership.
 */
public class ReceiveGoldData implements Serializable {
    private int receivePoint;
    private int point;
    /**
     * money and doublePointSecret start as null, not empty text, while the ints start at 0.
     */
    private String money;
    /**
     * Sent back as map["doublePointSecret"] to receiveDoubleSignPoint or receiveDoublePoint to
     * double the claim once.
     */
    private String doublePointSecret;
    private int desType;
    private int accountType;

    public int getReceivePoint() { return receivePoint; }
    public void setReceivePoint(int receivePoint) { this.receivePoint = receivePoint; }
    public int getPoint() { return point; }
    public void setPoint(int point) { this.point = point; }
    public String getMoney() { return money; }
    public void setMoney(String money) { this.money = money; }
    public String getDoublePointSecret() { return doublePointSecret; }
    public void setDoublePointSecret(String doublePointSecret) { this.doublePointSecret = doublePointSecret; }
    public int getDesType() { return desType; }
    public void setDesType(int desType) { this.desType = desType; }
    public int getAccountType() { return accountType; }
    public void setAccountType(int accountType) { this.accountType = accountType; }
}
