/*
 * Holds the card-pay reply's card value, paid amount and result code, on top of the base reply's
 * error info.
 */
package com.zalmevik.hiphone.payment.bean;

/** Reply of "GetCardPayInfo": value left on the card and the amount paid. */
public class CardPayResult extends ChcaDataReply {
    private double cardValue;
    private double payAmount;
    /**
     * Boxed, so unlike a primitive it can be null.
     */
    private Integer resultCode;

    public double getCardValue() { return cardValue; }
    public void setCardValue(double cardValue) { this.cardValue = cardValue; }
    public double getPayAmount() { return payAmount; }
    public void setPayAmount(double payAmount) { this.payAmount = payAmount; }
    public Integer getResultCode() { return resultCode; }
    public void setResultCode(Integer resultCode) { this.resultCode = resultCode; }
}
