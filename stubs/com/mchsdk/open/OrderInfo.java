// Stand-in for the closed MCApi game SDK (com.mchsdk.open), written from QiNiuActivity's calls alone.
package com.mchsdk.open;

public class OrderInfo {
    String productName, productDesc, extendInfo;
    int amount;

    public void setProductName(String productName) { this.productName = productName; }

    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }

    public void setAmount(int amount) { this.amount = amount; }

    public void setExtendInfo(String extendInfo) { this.extendInfo = extendInfo; }
}
